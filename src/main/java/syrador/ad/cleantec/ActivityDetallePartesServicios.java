package syrador.ad.cleantec;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.widget.DatePicker;
import android.widget.EditText;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import syrador.ad.cleantec.Objetos.ObjInfoActividad;
import java.io.File;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjTarea;
import java.util.Iterator;
import java.util.UUID;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import syrador.ad.cleantec.Objetos.ColumnaValorColor;
import syrador.ad.cleantec.Objetos.ObjFiltroPartesServicios;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import android.widget.Spinner;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import syrador.ad.cleantec.plagas.ServicioModActivityPlagas;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import androidx.core.content.FileProvider;
import java.util.LinkedList;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.util.Base64;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import syrador.ad.cleantec.plagas.ActivityPlagasPlanos;
import java.util.regex.Pattern;

/**
 * Screen for one or more selected service reports. It handles the results of camera, signature,
 * contact, lot-scan, questionnaire and barcode activities, and the confirmations for cancelling
 * and finishing.
 *
 * Detail screen that finalizes one or several selected Partes de Servicio together with their
 * pending services.
 *
 * Detail screen of a service part. It handles incident type and group pickers, plus the grids and
 * editing panel for used and withdrawn materials.
 *
 * Detail screen of a parte de servicio. It holds the service-type and cause/problem selection
 * dialogs and the consumos grid of the current reparación.
 *
 * Service-part detail screen. It lists a part's activities and incidents, and builds its materials
 * from each activity's product list, reconciling them with the products already stored on the
 * part.
 *
 * Detail screen for one or several service parts. It checks lots and serial numbers, builds repair
 * consumptions and switches controls to read-only.
 */
@SuppressWarnings("ResourceType")
public class ActivityDetallePartesServicios extends BaseActivity {

    private Resources res=null;
    private int _GridSize=-1;
    private boolean _CargaInicialPlanos=true;
    private boolean _tiempo_real=false;
    private boolean _cerrarAct=false;
    private boolean _confAcc=false;
    private boolean _act_en_pausa=false;
    private boolean _InstanceState=false;
    private boolean _MostrarParteServicioAmpliado=false;
    private boolean _ParteServCompl=false;
    private ObjParteServicio _objParteServicio=new ObjParteServicio();
    private ArrayList<String> partesServiciosSeleccionados=null;
    private int _tipoServicioPartes=0;
    private boolean _no_alta_serv=false;
    private boolean _crear_servc=true;
    private boolean _soporta_nfc=false;
    private boolean _disable_nfc=false;
    private boolean _bloqAccSinFichEmpl=false;
    private boolean _bloqSvcSinLoc=false;

        private boolean _Term_DentroRadioGPSParaConfirmar=false;
        private String _Term_DentroRadioGPSParaConfirmar_FiltroZonas="";
        private boolean _Term_DentroRadioGPSParaIniciar=false;
        private String _Term_DentroRadioGPSParaIniciar_FiltroZonas="";
        private boolean _Term_UnidadesSinDecimales=false;
        private String _Term_ExpresionRegular_CodSeg="";
        private String _GrpSvc_NoCheck_UnidProds="";

    /**
     * These are fixed tab positions 0 to 7, with each index naming one tab section.
     */
    private final int _ixTab_PartesServicios=0;
    private final int _ixTab_Incd=1;
    private final int _ixTab_Materiales=2;
    private final int _ixTab_Reparaciones=3;
    private final int _ixTab_Observ=4;
    private final int _ixTab_Fichr=5;
    private final int _ixTab_FlTipSrv=6;
    private final int _ixTab_Otros=7;

    private MyAdapterTable _adptPartesServicios=null;
    private MyAdapterTable _adptServicios=null;
    private String _currentActividadServicio="";

    private boolean _ocultIncd=false;
    private MyAdapterTable _adptIncd=null;
    private String _currentRowGuidInc="";
    private int _currentTipoServicioInc=0;
    private int _currentTipInc=0;
    private int _currentGrupoTiposIncidencias=0;
    private Date _currentFechaPrevistaFinInc=new FechaVacia().getDate();

    private Dialog _diagTipIncd=null;
    EditText _tFlt_diagTipIncd;
    private MyAdapterTable _adptTipIncd;
    private String _fltGrupIncd="";

    private Dialog _diagGrupIncd=null;
    EditText _tFlt_diagGrupIncd;
    private MyAdapterTable _adptGrupIncd;

    private Dialog _diagTipServIncd=null;
    EditText _tFlt_diagTipServIncd;
    private MyAdapterTable _adptTipServIncd;

    private MyAdapterTable _adptMaterialesUtilizados=null;
    private int _currentCodigoProductoMaterialUtilizado=0;
    private MyAdapterTable _adptMaterialesRetirados=null;
    private int _currentCodigoProductoMaterialRetirado=0;

    private String _GrupoTiposServiciosReparaciones="";
    private MyAdapterTable _adptReparaciones=null;
    private String _currentRowGuidReparacion="";
    private int _currentTipoServicioReparacion=0;
    private String _currentCausaProblemaReparacion="";

    private Dialog _diagCausasProblemas;
    EditText _tFlt_diagCausasProblemas;
    private MyAdapterTable _adptCausasProblemas;

    private Dialog _diagTipServReparacion;
    EditText _tFlt_diagTipServReparacion;
    private MyAdapterTable _adptTipServReparacion;
    private MyAdapterTable _adptReparacionesConsumos=null;
    private int _currentCodigoProductoReparacionConsumo=0;
    private String _currentRowIdServicioReparacionConsumo="";
    private boolean _ocultObserv=false;
    private long _lImgClick=0;
    private boolean _ocultFicheros=false;
    private boolean _camaraSamsung=false;
    private boolean _guarFotSinConf=false;




    private MyAdapterTable _adptFlTpServ=null;
    private MyAdapterTable _adptFlSit=null;		// Adaptador gridFlSitio



    /**
     * These hold the last known position and all start at zero.
     */
    private double gpsUltimaPosicionLatitud=0;
    private double gpsUltimaPosicionLongitud=0;
    private float gpsUltimaPosicionPrecision=0;
    private boolean gpsUltimaPosicionEsGps=false;
    private long gpsUltimaPosicionTimestamp=0;
    private int _freqSolicitudActualizarPosicionGps=0;

    /**
     * This is the dialog id of the expected-end-date picker, and it must not clash with other
     * dialog ids used by this activity.
     */
    private static final int FECHAPREVISTAFININCIDENCIA_DIALOG_ID = 3;

    /**
     * Request codes must stay distinct so each returned result can be matched to the request that
     * started it.
     */
    private final static int rqCode_ListadoSitioContacto = 2302;
    private final static int rqCode_ModSitioContacto = 2303;
    private final static int rqCode_Listado_Servicios = 2602;
    private final static int rqCode_ServicioMod = 2601;

    private final static int rqCode_Foto = 1888;
    private final static int rqCode_Scan = 1887;
    private final static int rqCode_FotoIncd = 1885;
    private final static int rqCode_FotoScan = 1886;
    private final static int rqCode_FotoServSel = 41002;
    private final static int rqCode_Firma = 1889;

    private final static int rqCode_VBarScan_CodSegAdic = 2701;
    private final static int rqCode_CodBar_CodSegAdic = 2702;
    private final static int rqCode_Reconocimiento_Texto = 2703;

    private final static int rqCode_MaterialUtilizado_Listado_LotesNumerosSerie = 2501;
    private final static int rqCode_MaterialRetirado_Listado_LotesNumerosSerie = 2502;
    private Dialog _diagCodSegAdic=null;

    private boolean _onPause=false;

    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button closes the activity. Any other button leaves it open.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    QuitarLastActivity();
                    // The caller receives RESULT_OK on this path, even though the user chose to
                    // cancel.
                    setResult(RESULT_OK);
                    // finishAndRemoveTask() exists only from API 21, so older versions just finish
                    // the activity.
                    if (Build.VERSION.SDK_INT >= 21) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    // System.gc() is only a hint, and collection is not guaranteed.
                    System.gc();
                }
            }
        };
    DialogInterface.OnClickListener resultContinuarMaterialesUnidadesCero = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Positive goes on to confirm even though some materials have zero units.
                    // Negative only logs and leaves the parts unconfirmed.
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

    DialogInterface.OnClickListener resultFinPartesServicios = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button finalizes. Any other button just dismisses the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FinalizarPartesServicios();
                }
            }
        };
    DialogInterface.OnClickListener resultGuardarParteServicio = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button saves the part.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                GuardarParteServicio();
            }
        }
    };

    private ValorSeleccionadoListener valActSelect= new ValorSeleccionadoListener()
    {
        @Override
        public void ValorSeleccionado(String valor) {
            // A null value means nothing was chosen. This listener and the selection listeners
            // below ignore it, so the current selection stays unchanged.
            if (valor != null) {
                _currentActividadServicio = valor;
            }
        }
    };
    private ValorSeleccionadoListener valIncdSelect = new ValorSeleccionadoListener()
    {
        @Override
        public void ValorSeleccionado(String valor) {
            if (valor != null) {
                IncidenciaSeleccionada(valor);
            }
        }
    };
    private DatePickerDialog.OnDateSetListener mFechaPrevistaFinIncidenciaSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // getInstance() starts from the current moment and set() replaces only the
                    // date fields, so the stored value keeps the current time of day. DatePicker
                    // months are zero-based like Calendar's, so monthOfYear is passed unchanged.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, monthOfYear, dayOfMonth);
                    _currentFechaPrevistaFinInc = cal.getTime();
                    MostrarFechaPrevistaFinIncidencia();
                    setButtonBackGroundColorReadyFechaPrevistaFinIncidencia();
                }
            };
    private ValorSeleccionadoListener valMaterialUtilizadoSelect= new ValorSeleccionadoListener()
    {
        @Override
        public void ValorSeleccionado(String valor) {
            if (valor != null) {
                MaterialUtilizadoSeleccionado(valor);
            }
        }
    };
    private ValorSeleccionadoListener valMaterialRetiradoSelect= new ValorSeleccionadoListener()
    {
        @Override
        public void ValorSeleccionado(String valor) {
            if (valor != null) {
                MaterialRetiradoSeleccionado(valor);
            }
        }
    };
    private ValorSeleccionadoListener valReparacionSelect= new ValorSeleccionadoListener()
        {
            @Override
            public void ValorSeleccionado(String valor) {
                if (valor != null) {
                    ReparacionSeleccionada(valor);
                }
            }
        };

    private ValorSeleccionadoListener valReparacionConsumoSelect= new ValorSeleccionadoListener()
    {
        @Override
        public void ValorSeleccionado(String valor) {
            if (valor != null) {
                ReparacionConsumoSeleccionado(valor);
            }
        }
    };

    private boolean _imgCambiada=false;
    private boolean _imgRotada=false;
    private int _currentNumFl=0;
    private Bitmap _currentBmp=null;
    private String _pathBmp="";
    private String _pathBmp11="";
    private boolean _OpenCamera11=false;
    private String _pathScan="";
    private String _pathFlSel="";
    private boolean _esFirma=false;
    private boolean _flNoImg=false;
    private String _nombreFichero="";



    private ValorSeleccionadoListener valFlTipSrvSelect= new ValorSeleccionadoListener()
    {
        @Override
        public void ValorSeleccionado(String valor) {
            if (valor != null) {
                AbrirFicheroTipoServicio(valor);
            }
        }
    };
    private ValorSeleccionadoListener valFlSitioSelect= new ValorSeleccionadoListener()
    {
        @Override
        public void ValorSeleccionado(String valor) {
            if (valor != null) {
                AbrirFicheroSitio(valor);
            }
        }
    };

    private ObjWsFiltrosSitios _filtroSitios=new ObjWsFiltrosSitios();





    /**
     * This must be assigned before mStatusChecker is first posted, because run() dereferences it
     * when rescheduling.
     */
    private Handler mHandler=null;
    // Requests a GPS update and reschedules itself every _freqSolicitudActualizarPosicionGps seconds
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                getApp().ActualizarPosicionGps();
            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityDetallePartesServicios.mStatusChecker.", ex, true);
            } finally {
                // Rescheduling sits in finally so a failed GPS request does not stop the loop. A
                // frequency of zero or less ends it. postDelayed takes milliseconds, so 30 seconds
                // becomes 30000.
                if (_freqSolicitudActualizarPosicionGps > 0) {
                    mHandler.postDelayed(mStatusChecker, _freqSolicitudActualizarPosicionGps * 1000);
                }
            }
        }
    };

    private BroadcastReceiver bcReceiverPosicActualizada = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            try
            {
                // Any exception from PosicionActualizada is logged here instead of escaping
                // onReceive, where it would terminate the app process.
                PosicionActualizada();
            }
            catch (Exception ex)
            {
                getApp().Log().LogError("Error ActivityDetallePartesServicios.bcReceiverPosicActualizada.", ex, true);
            }
        }
    };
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

                    MostrarDialogo(FECHAPREVISTAFININCIDENCIA_DIALOG_ID);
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try
           {
            // The bundle is emptied after the base class has restored the views. This screen's
            // state comes from the persisted parte and the stored activity info instead.
            if(savedInstanceState!=null)
               savedInstanceState.clear();

            // State is only restored when screen rotation is enabled or the Samsung camera flag is
            // set, the same condition under which onSaveInstanceState stored it.
            if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) || getApp().get_CamaraSamsung())
               {
               RecuperarParteServicioPersistente(true);

               ObjInfoActividad objInfoAct=getApp().RecuperarInfoActividad("ActivityDetallePartesServicios");
               // Tab and photo path are restored only if the save was under 1000 ms ago, or under
               // 16000 ms when the Samsung camera flag is set. A save 5 s old is applied only with
               // that flag.
               if(objInfoAct!=null &&
                  ((System.currentTimeMillis() - objInfoAct.LastMillis) < 1000 || (System.currentTimeMillis() - objInfoAct.LastMillis) < 16000  && getApp().get_CamaraSamsung()) )
                  {
                   mTabHost.setCurrentTab(objInfoAct.TabIndex);
                   if(!objInfoAct.pathBmp.equals(""))
                      {
                       _pathBmp=objInfoAct.pathBmp;
                       _nombreFichero=objInfoAct.nombreFichero;
                      }
                  }
               }
           }
        catch(Exception e)
           {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.onRestoreInstanceState.",e);
           }
    
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try
            {
             if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) || getApp().get_CamaraSamsung())
                {
                 GuardarParteServicioPersistente();
                 ObjInfoActividad objInfoAct=new ObjInfoActividad();
                 objInfoAct.NombreActividad="ActivityDetallePartesServicios";
                 objInfoAct.LastMillis=System.currentTimeMillis();
                 objInfoAct.TabIndex=mTabHost.getCurrentTab();
                 // The photo path is kept only for the Samsung camera case and only when one has
                 // been set.
                 if(getApp().get_CamaraSamsung() && !_pathBmp.equals(""))
                    objInfoAct.pathBmp=_pathBmp;
                 getApp().GuardarInfoActividad(objInfoAct);
                }
            }
        catch(Exception e)
            {
             getApp().Log().LogError("Error ActivityDetallePartesServicios.onSaveInstanceState.",e);
            }
    }

    private void QuitarLastActivity()
       { 
        try
          {
           // Setting this flag stops onResume from recording this screen as the last activity
           // again.
           _cerrarAct=true;
					 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
					 SharedPreferences.Editor edit = preferences.edit();
     			 edit.putString("last_activity", "").apply();
     			 edit.commit();          
					 // The cache file exists only for a numbered parte. Serie "A" and Numero 12
					 // give "objParteServicioA-12.ser".
					 if(_objParteServicio.Numero>0)
              {
				        String nombreFichero="objParteServicio"+_objParteServicio.Serie+"-"+_objParteServicio.Numero+".ser";
				        File fileCache = getApplicationContext().getFileStreamPath(nombreFichero);
				        if(fileCache.exists())
	                fileCache.delete();
              }
          }
        catch(Exception e)
          {
           _app.Log().LogError("Error ActivityDetallePartesServicios.QuitarLastActivity.",e);
          }
         
       }

    
    @Override
    public void onDestroy()
    	{
    		// Each listener is removed in its own try block, so a failure on one adapter does not
    		// skip the rest.
    		try
    			{
    			 if(valActSelect!=null && _adptServicios!=null)
    			 	_adptServicios.Remove_ValorSeleccionadoListener(valActSelect);
    			}
    		catch(Exception e)
    			{
    			}

    		try
    			{
    			 if(valIncdSelect!=null && _adptIncd!=null)
    			 	_adptIncd.Remove_ValorSeleccionadoListener(valIncdSelect);
    			}
    		catch(Exception e)
    			{
    			}
    			
    		try
    			{
    			 if(valMaterialUtilizadoSelect!=null && _adptMaterialesUtilizados!=null)
    				_adptMaterialesUtilizados.Remove_ValorSeleccionadoListener(valMaterialUtilizadoSelect);
    			}
    		catch(Exception e)
    			{
    			}
    	
    		try
    			{
    			 if(valMaterialRetiradoSelect!=null && _adptMaterialesRetirados!=null)
    				_adptMaterialesRetirados.Remove_ValorSeleccionadoListener(valMaterialRetiradoSelect);
    			}
    		catch(Exception e)
    			{
    			}
    			
    		try
    			{
    			 if(valReparacionSelect!=null && _adptReparaciones!=null)
    				_adptReparaciones.Remove_ValorSeleccionadoListener(valReparacionSelect);
    			}
    		catch(Exception e)
    			{
    			}	
    			
    		try
    			{
    			 if(valReparacionConsumoSelect!=null && _adptReparacionesConsumos!=null)
    				_adptReparacionesConsumos.Remove_ValorSeleccionadoListener(valReparacionConsumoSelect);
    			}
    		catch(Exception e)
    			{
    			}
          
          try
          {
           if(valFlTipSrvSelect!=null && _adptFlTpServ!=null)
              _adptFlTpServ.Remove_ValorSeleccionadoListener(valFlTipSrvSelect);
          }
          catch(Exception e)
          {
          }
          
          try
          {
           if(valFlSitioSelect!=null && _adptFlSit!=null)
              _adptFlSit.Remove_ValorSeleccionadoListener(valFlSitioSelect);
          }
          catch(Exception e)
          {
          }
          
          try
          {
           ImageView resimg= (ImageView) findViewById(R.id.imgFl);
           if(resimg!=null)
              {
               // The bitmap is recycled before the drawable is cleared, because only the drawable
               // still holds a reference to it.
               if(resimg.getDrawable()!=null)
                 {
                  Bitmap bmp = ((BitmapDrawable)resimg.getDrawable()).getBitmap();
                  if(bmp!=null)
                     bmp.recycle();
                 }
               System.gc();
              resimg.setImageDrawable(null);
              }
          }
          catch(Exception e)
          {
          }
 			
    		try
    			{
    			 // unregisterReceiver throws if the receiver was never registered, and that case
    			 // is ignored.
    			 if(bcReceiverPosicActualizada!=null)
    				unregisterReceiver(bcReceiverPosicActualizada);
    			}
    		catch(Exception e)
    			{
    			}

        // The periodic check is stopped before the base class tears the activity down.
        detenerComprobacionPeriodica();
        
        super.onDestroy();
    	}

    @Override
    public void onResume()
        {
         super.onResume();

         try
         	{
              _act_en_pausa=false;
              _onPause=false;

              // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
              // added there.
              if(Build.VERSION.SDK_INT>=31)
              	 PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
              else
              	PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
          
              
              // The simple class name is stored as "last_activity" unless QuitarLastActivity has
              // marked the screen as closing.
              if(!_cerrarAct)
              	{
	 							 //guarda esta actividad como la ultima abierta
								 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		     			 SharedPreferences.Editor edit = preferences.edit();
		     			 String clsName = this.getClass().getSimpleName();
		     			 edit.putString("last_activity", clsName).apply();
		     			 edit.commit();          
              	}
          
              if(getIntent()!=null)
                 {
                  String action = getIntent().getAction();
                  String type = getIntent().getType();
	
                  // Every resume of a send intent passes its stream to FicheroCompartido, so the
                  // intent has to be cleared in onPause.
                  if (Intent.ACTION_SEND.equals(action) && type != null)
                     {
                      Uri fileUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                      if (fileUri != null) 
                         {
                          FicheroCompartido(fileUri);
                         }
                     }
                 }
         	}
         catch(Exception e)
         	{
           _app.Log().LogError("Error ActivityDetallePartesServicios.onResume.",e);
         	}
        }

    @Override 
    public void onBackPressed()
       {
        try 
        	 {
        	 	// While an action is pending, back asks for confirmation instead of leaving the
        	 	// screen.
        	 	if(_confAcc)
               ConfirmarCancelar();
        	  else
        		 super.onBackPressed();
        	 }
        catch(IllegalStateException e)
        	 {
        	 }
        catch(Exception e)
           {
            _app.Log().LogError("Error ActivityDetallePartesServicios.onBackPressed.",e);
           }
       
       }
    
    @Override
    protected void onPause()
        {
         super.onPause();
         
         try
          	{
              _act_en_pausa=true;
              _onPause=true;
              
             // The parte is persisted on every pause, so it survives rotation, camera hand-off or
             // process loss.
             GuardarParteServicioPersistente();
             
             if(getIntent()!=null)
                {
                 String action = getIntent().getAction();
                 String type = getIntent().getType();
      
                 if (Intent.ACTION_SEND.equals(action) && type != null)
                    {
                     // Clearing the send action, type and stream extra here stops onResume from
                     // handling the same shared file again on the next resume.
                     getIntent().setAction("");
      							 getIntent().setType("");
                     getIntent().removeExtra(Intent.EXTRA_STREAM);
                    }
                }
          	}
        catch(Exception e)
        	{
           // _app is checked here because a failure may happen before it is available.
           if(_app!=null)
              _app.Log().LogError("Error ActivityDetallePartesServicios.onPause.",e);
        	}
        }

    @Override
    public void onRestart()
        {
         super.onRestart();
        }

    /**
     * Dispatches on requestCode. Any exception in a branch is caught and logged at the end, so the
     * rest of that branch (including its final save call) does not run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {

            // requestCode == 2501 Busqueda Materiales utilizados. Encontrado.
            // requestCode == 2502 Busqueda Materiales retirados  Encontrado.
            // requestCode == 2602 Busqueda Respuestas Catalogo   Encontrado.
            // requestCode == 2701 Código barras Busqueda Respuestas Catalogo   Encontrado.
            // requestCode == 2702 Código barras generico Encontrado.
            // requestCode == 2703 Código barras generico Escrito Manualmente.

            if (requestCode == 1887) {

                // BARCODE
                if (resultCode + 0 == Activity.RESULT_OK && !_pathScan.equals("")) {

                    // Foto capturada.
                    String rawResult = "";
                    if (data != null) rawResult = data.getIntExtra("RESPONSE_CODE", -1) + "";

                    File fileScanCamera = new File(_pathScan);
                    fileScanCamera.exists();

                } else if (resultCode + 0 == Activity.RESULT_FIRST_USER) {

                    String rawResult = "";
                    if (data != null) rawResult = data.getIntExtra("RESPONSE_CODE", -1) + "";
                }

            }

            // Imagen seleccionada (btSelFicheroImg).
            else if (requestCode == rqCode_FotoServSel && resultCode == Activity.RESULT_OK && data != null) {
                FicheroSeleccionado(getApp().getRealPathFromDocumentUri(data.getData()));
            }

            // Foto capturada.
            else if (requestCode == 1888 && resultCode == Activity.RESULT_OK && (data != null || !_pathBmp.equals(""))) {

                Bitmap bitmap = null;
                // With _OpenCamera11 and a "data" extra, the returned bitmap is written to
                // _pathBmp as JPEG at quality 85. With no intent, the camera wrote to _pathBmp11,
                // which is moved to _pathBmp.
                if (data != null) {

                    if (_OpenCamera11) {

                        if (data.hasExtra("data")) {

                            bitmap = (Bitmap) data.getExtras().get("data");
                            FileOutputStream output = new FileOutputStream(_pathBmp);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                            output.flush();
                            output.close();
                        }
                    }
                } else {

                    if (_OpenCamera11  && !_pathBmp11.equals("")) {

                        File InputFile = new File(_pathBmp11);

                        File OutFile = new File(_pathBmp);
                        moveFile(InputFile, OutFile);
                        // A missing or zero-length result clears _pathBmp, and an empty file is
                        // deleted. Later steps then skip the file and fall back to the bitmap in
                        // the intent.
                        if (!OutFile.exists()) _pathBmp = ""; else {
                            if (OutFile.length() <= 0) {
                                _pathBmp = "";
                                OutFile.delete();
                            }
                        }

                    }
                }

                // When Term_FotosEnMemoriaApp is set, the photo is moved into the app's capture
                // folder. The substring keeps the leading slash, e.g. "/dir/123.jpg" becomes
                // CarpetaAppCapturas() + "/123.jpg". _pathBmp and _nombreFichero change only if
                // the move succeeds.
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp) && !_pathBmp.equals("")) {

                    File original = new File(_pathBmp);
                    if (original.exists()) {
                        String carpetaAppCapturas = getApp().CarpetaAppCapturas();
                        carpetaAppCapturas += _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                        File destino = new File(carpetaAppCapturas);
                        boolean moveFile = getApp().MoveFile(original, destino);
                        if (moveFile) {

                            _pathBmp = carpetaAppCapturas;
                            _nombreFichero = "";
                        }
                    }
                }

                // Reduced before loading, so the displayed bitmap matches the stored file.
                if (!_pathBmp.equals("")) _app.ReducirImagen(_pathBmp);

                ImageView imageView = (ImageView) findViewById(R.id.imgFl);
                ImageView imageView2 = (ImageView) findViewById(R.id.imgFl2);

                if (imageView != null) {

                    // The file at _pathBmp takes precedence. The bitmap in the intent extras is
                    // used only when no path remains.
                    if (!_pathBmp.equals("")) {
                        // Cargo imagen de path definido.
                        bitmap = CargarFicheroImagen(_pathBmp);
                    }
                    else if (data != null) {
                        // Cargo directamente imagen recibida.
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }

                    // The previous bitmap is recycled before the new one is set. This assumes the
                    // view currently holds a BitmapDrawable.
                    if (imageView.getDrawable() != null) {

                        BitmapDrawable bmpVieja = (BitmapDrawable) imageView.getDrawable();
                        Bitmap bmp = bmpVieja.getBitmap();

                        if (bmp != null) {

                            bmp.recycle();
                        }
                    }

                    System.gc();
                    imageView.setImageBitmap(bitmap);

                    // The capture is treated as a new, unsaved, unrotated photo that is not a
                    // signature, with _currentNumFl set to 0 before any save call.
                    _imgCambiada = true;
                    _imgRotada = false;
                    _currentNumFl = 0;
                    _esFirma = false;
                    _flNoImg = false;

                    ImageButton btFl = (ImageButton) findViewById(R.id.btFlGuardar);
                    if (btFl != null) btFl.setEnabled(true);

                    EditText txtNom = (EditText) findViewById(R.id.txtFlNomb);
                    if (txtNom != null) {
                        txtNom.setText("");
                        txtNom.setEnabled(true);
                    }

                    // Saved immediately only when _guarFotSinConf is set. Otherwise the enabled
                    // btFlGuardar button is left for the user.
                    if (_guarFotSinConf) {

                        GuardarFichero();
                    }
                }

            }

            // Foto capturada.
            else if (requestCode == 1885 && resultCode == Activity.RESULT_OK && (data != null || !_pathBmp.equals(""))) {

                Bitmap bitmap = null;
                if (data != null) {

                    if (_OpenCamera11) {

                        if (data.hasExtra("data")) {

                            bitmap = (Bitmap) data.getExtras().get("data");
                            FileOutputStream output = new FileOutputStream(_pathBmp);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                            output.flush();
                            output.close();
                        }
                    }
                } else {

                    // Unlike request 1888, the moved file is not checked here for existence or
                    // zero length.
                    if (_OpenCamera11 ) {

                        if (!_pathBmp11.equals("")) {

                            File InputFile = new File(_pathBmp11);
                            File OutFile = new File(_pathBmp);
                            moveFile(InputFile, OutFile);
                        }
                    }
                }

                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp) && !_pathBmp.equals("")) {

                    File original = new File(_pathBmp);
                    if (original.exists()) {
                        String carpetaAppCapturas = getApp().CarpetaAppCapturas();
                        carpetaAppCapturas += _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                        File destino = new File(carpetaAppCapturas);
                        boolean moveFile = getApp().MoveFile(original, destino);
                        if (moveFile) {

                            _pathBmp = carpetaAppCapturas;
                            _nombreFichero = "";
                        }
                    }
                }

                if (!_pathBmp.equals("")) _app.ReducirImagen(_pathBmp);

                // Only imgFl is updated for this request; imgFl2 is not.
                ImageView imageView = (ImageView) findViewById(R.id.imgFl);

                // Foto de incidencia.
                if (imageView != null) {

                    if (!_pathBmp.equals("")) {
                        // Cargo imagen de path definido.
                        bitmap = CargarFicheroImagen(_pathBmp);
                    }
                    else if (data != null) {
                        // Cargo directamente imagen recibida.
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }

                    if (imageView.getDrawable() != null) {

                        BitmapDrawable bmpVieja = (BitmapDrawable) imageView.getDrawable();
                        Bitmap bmp = bmpVieja.getBitmap();

                        if (bmp != null) {

                            bmp.recycle();
                        }
                    }

                    System.gc();
                    imageView.setImageBitmap(bitmap);

                    _imgCambiada = true;
                    _imgRotada = false;
                    _currentNumFl = 0;
                    _esFirma = false;
                    _flNoImg = false;

                    ImageButton btFl = (ImageButton) findViewById(R.id.btFlGuardar);
                    if (btFl != null) btFl.setEnabled(true);

                    EditText txtNom = (EditText) findViewById(R.id.txtFlNomb);
                    if (txtNom != null) {
                        txtNom.setText("");
                        txtNom.setEnabled(true);
                    }

                    // Se guarda la foto automáticamente al tomarla.
                    GuardarFichero();

                    GuardarIncidencia(_currentNumFl);

                }
            }

            // Firma capturada.
            else if (requestCode == 1889 && resultCode == Activity.RESULT_OK && data != null) {

                // "firma" carries the signature image bytes and "borrar_firma" an ObjTareaFichero
                // to delete. When both are present, the signature is stored and nothing is
                // deleted.
                Object firma = data.getExtras().get("firma");
                Object borrarFirma = data.getExtras().get("borrar_firma");

                if (firma != null) {

                    byte[] byteArray = (byte[]) firma;

                    ImageView imageView = (ImageView) findViewById(R.id.imgFl);

                    if (imageView != null) {


                        if (imageView.getDrawable() != null) {

                            BitmapDrawable bmpVieja = (BitmapDrawable) imageView.getDrawable();
                            Bitmap bmp = bmpVieja.getBitmap();

                            if (bmp != null) {

                                bmp.recycle();
                            }
                        }

                        System.gc();

                        // The file name is the current time to the second, as 14 digits plus
                        // ".png". The fixed locale keeps the digits independent of the device
                        // language.
                        String nombre = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + ".png";
                        _pathBmp = _app.CarpetaCapturas() + "/" + nombre;
                        _nombreFichero = "";

                        // The bytes are written to the file unchanged and decoded separately for
                        // display.
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(_pathBmp));
                        try {
                            bufferedOutputStream.write(byteArray);
                            bufferedOutputStream.flush();
                        } finally {
                            bufferedOutputStream.close();
                        }

                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));

                        _imgCambiada = true;
                        _imgRotada = false;
                        _currentNumFl = 0;
                        _esFirma = true;
                        _flNoImg = false;

                        ImageButton btFl = (ImageButton) findViewById(R.id.btFlGuardar);
                        if (btFl != null) btFl.setEnabled(true);

                        EditText txtNom = (EditText) findViewById(R.id.txtFlNomb);
                        if (txtNom != null) {
                            txtNom.setText("");
                            txtNom.setEnabled(true);
                        }

                        // A signature is always saved immediately, with _esFirma true.
                        GuardarFichero();
                    }
                }
                else if (borrarFirma  != null) {

                    BorrarFichero(((ObjTareaFichero) borrarFirma).NumFichero);
                }

            }

            // Selector de contactos.
            else if (requestCode == 2302) {

                // The value is checked as numeric before parsing, so a non-numeric reply is
                // ignored instead of throwing.
                if (resultCode == Activity.RESULT_OK && data != null && getApp().isNumeric(data.getStringExtra("value"))) {

                    ModificarContacto(Integer.valueOf(Integer.parseInt(data.getStringExtra("value"))));
                }
            }

            // Crear contactos.
            else if (requestCode == 2303) {

                // The contact list is refreshed on both OK and cancel.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {

                    MostrarLContactos();
                }
            }

            // Scan Material Utilizado (resto lotes).
            else if (requestCode == 2501) {

                if (resultCode == Activity.RESULT_OK && data != null) {

                    if (null != data.getStringArrayListExtra("LotesNumerosSerie")) {

                        ArrayList<String> serieLoteCantidad = data.getStringArrayListExtra("LotesNumerosSerie");

                        if (serieLoteCantidad != null) {

                            // Only lines of the current product with an empty RowIdServicio are
                            // merged. Each returned entry is "id;lote;serie;cantidad", e.g.
                            // "12;L7;SN01;3.5" gives Id 12, Lote "L7", NumeroSerie "SN01" and
                            // Cantidad 3.5. Entries with any other field count are ignored. A
                            // non-numeric id or quantity throws, which skips
                            // GuardarMaterialUtilizado.
                            for (ObjParteServicioProducto material : _objParteServicio.Productos) {

                                if (material.CodigoProducto == _currentCodigoProductoMaterialUtilizado  && material.RowIdServicio.length() == 0) {

                                    // Recuperar datos devueltos y añadir a modificados y luego a grabar.
                                    for (String datoLote : serieLoteCantidad) {

                                        String[] split = datoLote.split(";");
                                        if (split.length == 4) {

                                            int loteId = Integer.parseInt(split[0]);
                                            String loteNombre = split[1];
                                            String loteSerie = split[2];
                                            Double loteCantidad = Double.parseDouble(split[3]);

                                            // ModificadoUsuario marks a lot as matched during this
                                            // merge. An existing lot with the same Id is
                                            // overwritten only if it is not yet marked. A second
                                            // entry with the same Id therefore adds a new lot.
                                            // This relies on every lot being unmarked on entry.
                                            boolean bMod = false;
                                            for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                                if (loteNumerosSerie.Id == loteId && !loteNumerosSerie.ModificadoUsuario) {

                                                    loteNumerosSerie.IdParteServicio = material.IdParteServicio;
                                                    loteNumerosSerie.NumLinea = material.NumLinea;
                                                    loteNumerosSerie.Lote = loteNombre;
                                                    loteNumerosSerie.NumeroSerie = loteSerie;
                                                    loteNumerosSerie.Cantidad = loteCantidad;
                                                    loteNumerosSerie.ModificadoUsuario = true;
                                                    bMod = true;
                                                }
                                            }

                                            if (!bMod) {

                                                ObjParteServicioProductoLoteNumeroSerie loteNumeroSerie = new ObjParteServicioProductoLoteNumeroSerie();
                                                loteNumeroSerie.IdParteServicio = material.IdParteServicio;
                                                loteNumeroSerie.NumLinea = material.NumLinea;
                                                loteNumeroSerie.Id = loteId;
                                                loteNumeroSerie.Lote = loteNombre;
                                                loteNumeroSerie.NumeroSerie = loteSerie;
                                                loteNumeroSerie.Cantidad = loteCantidad;
                                                loteNumeroSerie.ModificadoUsuario = true;
                                                material.LotesNumerosSerie.add(loteNumeroSerie);
                                            }
                                        }

                                    }

                                    // Lots not present in the result go to
                                    // LotesNumerosSerieBorrados. They are collected first and
                                    // removed afterwards, because removing while iterating the
                                    // same list would throw.
                                    List<ObjParteServicioProductoLoteNumeroSerie> toDelete = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
                                    for (ObjParteServicioProductoLoteNumeroSerie LotesNumerosSerie : material.LotesNumerosSerie) {

                                        if (!LotesNumerosSerie.ModificadoUsuario) toDelete.add(LotesNumerosSerie);
                                    }

                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : toDelete) {

                                        material.LotesNumerosSerieBorrados.add(loteNumerosSerie);
                                        material.LotesNumerosSerie.remove(loteNumerosSerie);
                                    }

                                    // The marks are cleared so the next merge starts with every
                                    // lot unmarked.
                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                        loteNumerosSerie.ModificadoUsuario = false;
                                    }
                                }
                            }
                        }
                    }

                    // Saves whenever the result is OK, even if no lot list came back.
                    GuardarMaterialUtilizado();
                }
            }

            // Scan Material Retirado   (resto lotes).
            else if (requestCode == 2502) {

                if (resultCode == Activity.RESULT_OK && data != null) {

                    if (null != data.getStringArrayListExtra("LotesNumerosSerie")) {

                        ArrayList<String> serieLoteCantidad = data.getStringArrayListExtra("LotesNumerosSerie");

                        if (serieLoteCantidad != null) {

                            // Same merge as for used material, keyed by
                            // _currentCodigoProductoMaterialRetirado. The same rules apply for
                            // entry format, matching, removal and mark clearing.
                            for (ObjParteServicioProducto material : _objParteServicio.Productos) {

                                if (material.CodigoProducto == _currentCodigoProductoMaterialRetirado  && material.RowIdServicio.length() == 0) {

                                    // Recuperar datos devueltos y añadir a modificados y luego a grabar.
                                    for (String datoLote : serieLoteCantidad) {

                                        String[] split = datoLote.split(";");
                                        if (split.length == 4) {

                                            int loteId = Integer.parseInt(split[0]);
                                            String loteNombre = split[1];
                                            String loteSerie = split[2];
                                            Double loteCantidad = Double.parseDouble(split[3]);

                                            boolean bMod = false;
                                            for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                                if (loteNumerosSerie.Id == loteId && !loteNumerosSerie.ModificadoUsuario) {

                                                    loteNumerosSerie.IdParteServicio = material.IdParteServicio;
                                                    loteNumerosSerie.NumLinea = material.NumLinea;
                                                    loteNumerosSerie.Lote = loteNombre;
                                                    loteNumerosSerie.NumeroSerie = loteSerie;
                                                    loteNumerosSerie.Cantidad = loteCantidad;
                                                    loteNumerosSerie.ModificadoUsuario = true;
                                                    bMod = true;
                                                }
                                            }

                                            if (!bMod) {

                                                ObjParteServicioProductoLoteNumeroSerie loteNumeroSerie = new ObjParteServicioProductoLoteNumeroSerie();
                                                loteNumeroSerie.IdParteServicio = material.IdParteServicio;
                                                loteNumeroSerie.NumLinea = material.NumLinea;
                                                loteNumeroSerie.Id = loteId;
                                                loteNumeroSerie.Lote = loteNombre;
                                                loteNumeroSerie.NumeroSerie = loteSerie;
                                                loteNumeroSerie.Cantidad = loteCantidad;
                                                loteNumeroSerie.ModificadoUsuario = true;
                                                material.LotesNumerosSerie.add(loteNumeroSerie);
                                            }
                                        }

                                    }

                                    List<ObjParteServicioProductoLoteNumeroSerie> toDelete = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
                                    for (ObjParteServicioProductoLoteNumeroSerie LotesNumerosSerie : material.LotesNumerosSerie) {

                                        if (!LotesNumerosSerie.ModificadoUsuario) toDelete.add(LotesNumerosSerie);
                                    }

                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : toDelete) {

                                        material.LotesNumerosSerieBorrados.add(loteNumerosSerie);
                                        material.LotesNumerosSerie.remove(loteNumerosSerie);
                                    }

                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                        loteNumerosSerie.ModificadoUsuario = false;
                                    }
                                }
                            }
                        }
                    }

                    GuardarMaterialRetirado();
                }
            }

            // Busqueda Respuestas Catalogo   Encontrado.
            else if (requestCode == 2602) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null  && data.getStringExtra("value") != null) {

                        // The value is "serie/a/b/c", e.g. "A/1/2/3" gives
                        // MostrarServicioCuestionario("A", 1, 2, 3). Any other part count is
                        // ignored.
                        String[] splitValores = data.getStringExtra("value").split("/");
                        if (splitValores.length == 4) {

                            MostrarServicioCuestionario(splitValores[0], Integer.parseInt(splitValores[1]), Integer.parseInt(splitValores[2]), Integer.parseInt(splitValores[3]));
                        }
                    }
                }
            }

            // Código barras Busqueda Respuestas Catalogo   Encontrado.
            else if (requestCode == 2701) {

                // BARCODE
                if (_diagCodSegAdic != null) {

                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

                    if (result != null) {

                        // The text comes from the "barcode" extra of the intent, not from
                        // result.getContents(). result is only checked for null.
                        String rawResult = data.getStringExtra("barcode").trim();

                        EditText txtCodSegAdic = (EditText) _diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
                        if (txtCodSegAdic != null) {
                            txtCodSegAdic.setText(rawResult);
                        }
                    }
                }
            }

            // Código barras generico Encontrado.
            else if (requestCode == 2702) {

                if (_diagCodSegAdic != null) {

                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

                    // A cancelled scan has null contents and leaves the field unchanged.
                    if (result != null && result.getContents() != null) {

                        String rawResult = result.getContents().trim();

                        EditText txtCodSegAdic = (EditText) _diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
                        if (txtCodSegAdic != null) {
                            txtCodSegAdic.setText(rawResult);
                        }
                    }
                }
            }

            // Código barras generico Escrito Manualmente.
            else if (requestCode == 2703) {

                if (_diagCodSegAdic != null) {

                    if (resultCode == Activity.RESULT_OK && data != null) {

                        if (data.getStringExtra("value") != null) {

                            // Manual input is set as typed. Unlike the scans, it is not trimmed.
                            String rawResult = data.getStringExtra("value");

                            EditText txtCodSegAdic = (EditText) _diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
                            if (txtCodSegAdic != null) {
                                txtCodSegAdic.setText(rawResult);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.onActivityResult.", e);
        }
    }

    private void ConfirmarCancelar() {

        try {

            // Both buttons share one listener, which tells them apart by the button argument it
            // receives.
            new android.app.AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir)).setPositiveButton("Si", resultCancelar).setNegativeButton("No", resultCancelar).show();

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarCancelar.", e);
        }
    }

    private void ConfirmarContinuarMaterialesUnidadesCero() {

        try {

            new android.app.AlertDialog.Builder(this).setMessage("Existen materiales con unidades a cero. ¿Desea continuar?").setPositiveButton("Si", resultContinuarMaterialesUnidadesCero).setNegativeButton("No", resultContinuarMaterialesUnidadesCero).show();

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarContinuarMaterialesUnidadesCero.", e);
        }
    }

    /**
     * Checks materials before finishing. With no selection, nothing happens. If
     * existeIncidenciaGlobal is true, the check is skipped and the finish confirmation is shown
     * directly. The first material with UnidadesCero and a quantity of 0 shows the zero-units
     * confirmation and stops. If none is found, the finish confirmation follows.
     */
    private void ComprobarMaterialesUnidadesCero() {

        try {

            if (partesServiciosSeleccionados == null) return;
            if ( partesServiciosSeleccionados.size() == 0) return;

            if (!existeIncidenciaGlobal(_objParteServicio)) {

                // Parte servicio abierto.
                if ( partesServiciosSeleccionados.size() == 1) {

                    // With a single selection, the in-memory report is checked. A null report or
                    // Numero <= 0 returns without showing either dialog.
                    if (this._objParteServicio == null) return;
                    if (this._objParteServicio.Numero <= 0) return;

                    for (ObjParteServicioProducto materialServicio : this._objParteServicio.Productos) {

                        if (materialServicio.UnidadesCero && materialServicio.Cantidad == 0) {

                            _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarMaterialesUnidadesCero Parte:" + this._objParteServicio.Serie + "-" + String.valueOf(this._objParteServicio.Numero) + " Producto:" + String.valueOf(materialServicio.CodigoProducto) + " Uds.Servicio:" + materialServicio.CantidadSugerida + " Cantidad:" + materialServicio.Cantidad);

                            ConfirmarContinuarMaterialesUnidadesCero();
                            return;
                        }
                    }
                }

                // Parte servicio pendiente mas de uno.
                else if ( this.partesServiciosSeleccionados.size() > 1) {

                    for (String idParte : this.partesServiciosSeleccionados) {

                        // Each selection must be "serie/numero". Other entries, reports not found
                        // as pending, and reports with Numero <= 0 are skipped.
                        if (idParte.contains("/")) {

                            String[] split = idParte.split("/");
                            if (split.length == 2) {

                                String serie = split[0];
                                int numero = Integer.parseInt(split[1]);

                                ObjParteServicio parteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie, numero);

                                if (parteServicio != null ) {

                                    if (parteServicio.Numero <= 0) continue;

                                    // The current products are added to ProductosBorrados before
                                    // ListadoMateriales is called with the loaded report. Only the
                                    // Productos list is scanned afterwards.
                                    parteServicio.ProductosBorrados.addAll(parteServicio.Productos);
                                    ListadoMateriales(parteServicio);

                                    for (ObjParteServicioProducto materialServicio : parteServicio.Productos) {

                                        if (materialServicio.UnidadesCero && materialServicio.Cantidad == 0) {

                                            _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarMaterialesUnidadesCero Parte:" + parteServicio.Serie + "-" + String.valueOf(parteServicio.Numero) + " Producto:" + String.valueOf(materialServicio.CodigoProducto) + " Uds.Servicio:" + materialServicio.CantidadSugerida + " Cantidad:" + materialServicio.Cantidad);

                                            ConfirmarContinuarMaterialesUnidadesCero();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            ConfirmarFinPartesServicios();

        } catch (Exception ex) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ComprobarMaterialesUnidadesCero.", ex);
        }
    }

    /**
     * Shows the singular or plural question depending on the selection size. An empty or null
     * selection shows nothing.
     */
    private void ConfirmarFinPartesServicios() {

        try {

            if (partesServiciosSeleccionados == null) return;
            if (partesServiciosSeleccionados.size() == 0) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Un solo parte de servicio o varios.
            if (partesServiciosSeleccionados.size() == 1) { builder.setMessage("¿Desea Finalizar el Parte de Servicio?").setPositiveButton("Si", resultFinPartesServicios).setNegativeButton("No", resultFinPartesServicios).show(); }
            else { builder.setMessage("¿Desea Finalizar los Partes de Servicio?").setPositiveButton("Si", resultFinPartesServicios).setNegativeButton("No", resultFinPartesServicios).show(); }

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarFinPartesServicios.", e);
        }
    }


    /**
     * Finalizes the selected parts in three stages. First come the checks: location service,
     * distance to site and additional tracking codes. Then each part is saved with its pending
     * services, and finally a toast is shown and the screen closes with RESULT_OK. A failed check
     * returns before any part is finalized.
     */
    private void FinalizarPartesServicios() {
        try {
            // With nothing selected the method returns silently: no toast, and the activity stays
            // open.
            if (partesServiciosSeleccionados == null)
                return;
            if (partesServiciosSeleccionados.size() == 0)
                return;

            // Necesitamos el Listado completo de Actividades para saber algunas cosas de los seleccionados
            ArrayList<ObjParteServicioActividad> listadoCompletoActividades = ListadoActividades(_objParteServicio, true, true);

            // Si hay configurado bloquear el finalizar cuando no está activo el servicio de Localización, comprobamos
            // que el servicio de localización esté corriendo
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz) || _Term_DentroRadioGPSParaConfirmar) {
                if (!getApp().ServicioLocalizacionActivo()) {
                    DialogoSinLocalizacion();
                    return;
                }
            }

            // Comprobamos la ubicación y los Códigos de Seguimiento Adicionales de los servicios pendientes
            // de los Partes seleccionados
            Boolean guardar = true;
            Boolean seguir = true;
            for (String key : partesServiciosSeleccionados) {
                if (!key.contains("/"))
                    continue;
                String[] claveSeparada = key.split("/");
                if (claveSeparada.length != 2)
                    continue;

                // Valores clave por separado
                String serie_ = claveSeparada[0];
                // Keys are "serie/numero", and a key with more than one slash is skipped. A
                // non-numeric number throws, and the outer catch aborts the finish.
                int numero_ = Integer.parseInt(claveSeparada[1]);


                // Datos extraidos del Parte de Servicio
                ObjParteServicio curParteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie_, numero_);
                if (curParteServicio == null)
                    continue;
                // A Numero of 0 or less is treated as no record.
                if (curParteServicio.Numero <= 0)
                    continue;

                // Si hay que comprobar ubicación GPS (Parámetro de empresa)
                if (_Term_DentroRadioGPSParaConfirmar) {
                    // Si la Zona del sitio cumple el filtro
                    if (getApp().dbFunc().Codigo_CumpleFiltro(curParteServicio.CodigoZona, _Term_DentroRadioGPSParaConfirmar_FiltroZonas)) {
                        // si tiene GPS el Sitio
                        int sitioGPSRadio = getApp().dbFunc().Sitio_RadioGPS(curParteServicio.CodigoSitio);
                        // A radius of 0 or less means the site has no GPS restriction.
                        if (sitioGPSRadio > 0) {
                            // Las coordenadas del Sitio
                            String miCoordenadas = getApp().dbFunc().Sitio_CoordenadasGps(curParteServicio.CodigoSitio);
                            // Site coordinates are a "lat,lon" string. Anything that does not
                            // split into exactly two pieces also skips the check. A non-numeric
                            // piece throws NumberFormatException, which lands in the outer catch
                            // and aborts the finish.
                            String[] miCoordenadasDiv = miCoordenadas.split(",");
                            if (miCoordenadasDiv.length == 2) {
                                // si estoy cerca del sitio
                                if ((Double.parseDouble(miCoordenadasDiv[0]) != 0) && (Double.parseDouble(miCoordenadasDiv[1]) != 0)) {
                                    // Me baso en la precisión del GPS
                                    float gpsPrec = getApp().locAccuracy();
                                    // pero si el "error" es superior al radio del sitio, lo limito al radio
                                    if (gpsPrec > sitioGPSRadio)
                                        gpsPrec = sitioGPSRadio;

                                    float[] results = new float[1];
                                    Location.distanceBetween(Double.parseDouble(miCoordenadasDiv[0]), Double.parseDouble(miCoordenadasDiv[1]), gpsUltimaPosicionLatitud, gpsUltimaPosicionLongitud, results);
                                    // The tolerance is the site radius plus the reported GPS
                                    // accuracy, with the accuracy capped at the radius, so it
                                    // never exceeds twice the radius. Example: radius 50 m,
                                    // accuracy 120 m capped to 50, limit 100 m. A fix 80 m away
                                    // passes and one 100 m away fails.
                                    boolean cercaDeSitio = results[0] < (sitioGPSRadio + gpsPrec);
                                    if (!cercaDeSitio) {
                                        // && binds tighter than ||, so this reads "(latitude and
                                        // longitude are both 0) or the last fix is not from GPS".
                                        // A 0,0 position is taken as no fix at all.
                                        if ((gpsUltimaPosicionLatitud == 0) && (gpsUltimaPosicionLongitud == 0) || !gpsUltimaPosicionEsGps) {
                                            getApp().MostrarMensajeEmergente(this, "Ubicación GPS imprecisa o GPS desactivado.\nPor favor comprueba que el GPS está activado, y que estás en un lugar con buena señal GPS");
                                        } else {
                                            // Below 1000 m the distance is shown in whole metres.
                                            // Above that it is shown in whole kilometres rounded
                                            // down, so 2750 m reads "más de 2 Kilómetros". The
                                            // bracketed number is the site radius.
                                            if (results[0] < 1000)
                                                getApp().MostrarMensajeEmergente(this, "Hay que estar cerca del sitio.\nEstas a " + (long) results[0] + " metros [" + String.valueOf(sitioGPSRadio) + "]");
                                            else
                                                getApp().MostrarMensajeEmergente(this, "Hay que estar cerca del sitio.\nEstas a más de " + (long) (results[0] / 1000) + " Kilómetros [" + String.valueOf(sitioGPSRadio) + "].");
                                        }
                                        guardar = false;
                                        // One part out of range stops the whole batch. No part is
                                        // finalized, and the remaining selected parts are not
                                        // checked.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Obtenemos los Servicios_Pendientes asociados al Parte de Servicio
                String query = " SELECT Serie, Numero, NumeroServicio FROM Servicios_Pendientes" + " " +
                               " WHERE Serie = " + "'" + curParteServicio.Serie + "'" + " " + " AND Numero = " + String.valueOf(curParteServicio.Numero) +   // IdParteServicio
                               "  ORDER BY Serie, Numero, NumeroServicio ";
                String[][] lisPendientes = getApp().dbHelp().ExecuteDataTable(query);
                if (lisPendientes != null) {
                    // Row 0 of the ExecuteDataTable result is not a data row: the loops start at 1
                    // and the logged count is length - 1. Column 2 holds NumeroServicio.
                    for (int f = 1; f < lisPendientes.length; f++) {
                        int NumServ = Integer.valueOf(lisPendientes[f][2]);
                        // Datos extraidos del Servicio Pendiente
                        ObjTarea curServicioPendiente = getApp().dtTareas().getRegistroServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ, true);
                        if (curServicioPendiente == null)
                            continue;
                        if (curServicioPendiente.NumeroServicio <= 0)
                            continue;

                        // Lo vamos a finalizar, ver si el cod. seg. adic. es necesario que sea distinto
                        for (ObjParteServicioActividad actividad : listadoCompletoActividades) {
                            // SI Tipo Servicios coinciden:
                            //    SI UnidadesRealizadas = 0 Y CodSegAdic<>''
                            //       CodSegAdic=''
                            //    SINO SI UnidadesRealizadas = >0 Y CodSegAdic=''
                            //       SI PARTE_SERVICIO.relcGrupSvcCodAdic<>nothing y TipoServicio<>0 y Unidades>0 y CodSegAdic=''
                            //          SI el TipoServicio está relacionado con un Grupo de Servicios:
                            //             CODIGO_SEGUIMIENTO_ADICIONAL=PADRE.relcGrupSvcCodAdic.Value (para ese grupo)
                            if (actividad.CodigoTipoServicio == curServicioPendiente.TipoServicio) {
                                // With no units done, the code is cleared both through
                                // GuardarTarea and directly in Servicios_Pendientes, so the
                                // re-check below cannot block this service.
                                if (actividad.UnidadesRealizadas <= 0) {
                                    if (curServicioPendiente.CodSegAdicional.length() > 0) {
                                        curServicioPendiente.CodSegAdicional = "";
                                        getApp().dtTareas().GuardarTarea(curServicioPendiente);
                                        String query_ = " UPDATE Servicios_Pendientes SET CodSegAdicional = ''" + " ";
                                        query_ += " WHERE Serie = " + "'" + curServicioPendiente.Serie + "'" + " ";
                                        query_ += "    AND Numero = " + String.valueOf(curServicioPendiente.Numero);
                                        query_ += "    AND NumeroServicio = " + String.valueOf(curServicioPendiente.NumeroServicio);
                                        getApp().dbHelp().ExecuteNonQuery(query_);
                                    }
                                } else if ((actividad.UnidadesRealizadas > 0) && (curServicioPendiente.CodSegAdicional.length() == 0)) {
                                    // relcGrupSvcCodAdic comes from the part shown on screen, and
                                    // it is applied to the services of every selected part.
                                    if ((_objParteServicio.relcGrupSvcCodAdic != null) && (curServicioPendiente.TipoServicio > 0) && (curServicioPendiente.Unidades > 0) && (_objParteServicio.relcGrupSvcCodAdic.size() > 0)) {
                                        String GrupoServicioRelacionado = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(curServicioPendiente.TipoServicio);
                                        if (!GrupoServicioRelacionado.equals("")) {
                                            if (_objParteServicio.relcGrupSvcCodAdic.containsKey(GrupoServicioRelacionado)) {
                                                curServicioPendiente.CodSegAdicional = _objParteServicio.relcGrupSvcCodAdic.get(GrupoServicioRelacionado);
                                                getApp().dtTareas().GuardarTarea(curServicioPendiente);
                                                // Single quotes in the code are doubled so the SQL
                                                // literal stays well formed.
                                                String query_ = " UPDATE Servicios_Pendientes SET CodSegAdicional = " + "'" + curServicioPendiente.CodSegAdicional.replace("'", "''") + "'" + " ";
                                                query_ += " WHERE Serie = " + "'" + curServicioPendiente.Serie + "'" + " ";
                                                query_ += "    AND Numero = " + String.valueOf(curServicioPendiente.Numero);
                                                query_ += "    AND NumeroServicio = " + String.valueOf(curServicioPendiente.NumeroServicio);
                                                getApp().dbHelp().ExecuteNonQuery(query_);
                                            }
                                        }
                                    }
                                }
                                //   Comprobamos de nuevo si hay algún servicio pendiente que todavía no tenga su Cód. Seguimiento Adicional
                                if ((actividad.CodigoTipoServicio == curServicioPendiente.TipoServicio) && (actividad.UnidadesRealizadas > 0) && (!getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(curServicioPendiente.TipoServicio).equals("")) && (curServicioPendiente.CodSegAdicional.length() == 0)) {
                                    seguir = false;
                                    getApp().MostrarMensajeEmergente(this, R.string.msg_hay_codigos_seguimiento_adicionales_pendientes);
                                    // This break only leaves the activity loop. The remaining
                                    // services and parts are still examined and may repeat the
                                    // message, but seguir stays false and nothing is finalized.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Comprobación final, hay algún error que impida Guardar los Servicios
            if (!guardar || !seguir)
                return;


            // Si ha de continuar el proceso de finalizar Partes y Servicios:
            int lTPartesFinalizados = 0;
            // A single timestamp is shared, so in real-time mode every part, repair and service
            // gets the same finish instant.
            Date curFecha = new Date();

            // With one part selected, the on-screen object _objParteServicio is saved as is,
            // keeping its edits. With several selected, each part is reloaded from the pending
            // store and receives copies of the screen's materials, incidences and files.
            if (partesServiciosSeleccionados.size() == 1) {
                ObjParteServicio curParteServicio = _objParteServicio;

                // Returning here keeps the activity open and shows no toast.
                if (curParteServicio == null)
                    return;
                if (curParteServicio.Numero <= 0)
                    return;

                // Actualizar productos en el Parte de Servicio. Si no mostrar error.
                if (!comprobarLotesNumerosSerieUnidades(curParteServicio))
                    return;


                // Actualizar Datos de Finalizado el Parte de Servicio
                if (_tiempo_real) {
                    // Asignamos la fecha y hora actual al Parte
                    curParteServicio.Fecha = curFecha;
                    // In real-time mode the part's start and end coincide, so its own duration
                    // becomes zero. Repairs and services keep their durations.
                    curParteServicio.HIni = curFecha;
                    curParteServicio.HFin = curFecha;
                }
                // The position is taken from the last stored fix whether or not real-time mode is
                // on.
                curParteServicio.GpsLatitud = gpsUltimaPosicionLatitud;
                curParteServicio.GpsLongitud = gpsUltimaPosicionLongitud;
                curParteServicio.Gps = gpsUltimaPosicionEsGps;

                // Runs before the repairs and services below copy CellId and CellLac from the
                // part.
                ObtenerCellId(curParteServicio);

                curParteServicio.Finalizado = true;
                curParteServicio.CodigoVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                {
                    // saco las Observaciones
                    EditText editText = findViewById(R.id.txtObserv);
                    if (editText != null)
                        curParteServicio.Observaciones = editText.getText().toString();
                }

                // Finalizar las Reparaciones del Parte conservando su duración en minutos
                if (_objParteServicio.Reparaciones != null) {
                    for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                        // Duration is kept in whole minutes, truncated. Example: 10:00:30 to
                        // 10:45:10 gives 44 minutes, and finishing at 12:00:00 sets HIni to
                        // 11:16:00. HIni and HFin must be non-null here.
                        long reparacionMinutos = (reparacion.HFin.getTime() - reparacion.HIni.getTime()) / 1000L / 60L;
                        if (_tiempo_real) {
                            reparacion.Fecha = curFecha;
                            reparacion.HFin = curFecha;
                            reparacion.HIni = new Date(reparacion.HFin.getTime() - reparacionMinutos * 60000L);
                        }
                        reparacion.GpsLatitud = curParteServicio.GpsLatitud;
                        reparacion.GpsLongitud = curParteServicio.GpsLongitud;
                        reparacion.CellId = curParteServicio.CellId;
                        reparacion.CellLac = curParteServicio.CellLac;
                        reparacion.Gps = curParteServicio.Gps;
                        reparacion.set_Estado(1);
                    }
                }

                // Guardar el Parte Servicio
                _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios: " + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero));
                // The pending part and its pending services are only removed once the finalized
                // part is saved. If removing the pending part fails, its services stay pending but
                // the part still counts as finalized.
                if (getApp().dtPartesServicios().GuardarParteServicio(curParteServicio)) {
                    // Borrar el Parte Servicio
                    if (getApp().dtPartesServicios().BorrarParteServicioPendiente(curParteServicio.Serie, curParteServicio.Numero)) {
                        {
                            // Listeners get the recount of pending parts after each removal.
                            Intent cuenta_partesserv_pendientes = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
                            cuenta_partesserv_pendientes.putExtra("pendientes", getApp().dbFunc().CuentaPartesServiciosPendientes());
                            getApp().sendBroadcast(cuenta_partesserv_pendientes);
                        }
                        // Obtenemos los Servicios_Pendientes asociados al Parte de Servicio
                        String query = " SELECT Serie, Numero, NumeroServicio FROM Servicios_Pendientes" + " " +
                                       " WHERE Serie = " + "'" + curParteServicio.Serie + "'" + " " + " AND Numero = " + String.valueOf(curParteServicio.Numero) + // IdParteServicio
                                       "  ORDER BY Serie, Numero, NumeroServicio ";
                        String[][] lisPendientes = getApp().dbHelp().ExecuteDataTable(query);
                        if (lisPendientes != null) {
                            _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.ServiciosPendientes Recuento: " + String.valueOf(lisPendientes.length - 1));
                            for (int f = 1; f < lisPendientes.length; f++) {
                                int NumServ = Integer.valueOf(lisPendientes[f][2]);
                                // Datos extraidos del Servicio Pendiente
                                ObjTarea curServicioPendiente = getApp().dtTareas().getRegistroServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ, true);
                                if (curServicioPendiente == null)
                                    continue;
                                if (curServicioPendiente.NumeroServicio <= 0)
                                    continue;

                                // Llevamos el tiempo empleado desde Inicio hasta Fin
                                long servicioMinutos = (curServicioPendiente.HFin.getTime() - curServicioPendiente.HIni.getTime()) / 1000L / 60L; // Asumimos la precisión de minutos

                                if (_tiempo_real) {
                                    // Asignamos la fecha y hora actual al Servicio
                                    curServicioPendiente.Fecha = curFecha;
                                    curServicioPendiente.HFin = curFecha; // Finalmente
                                    curServicioPendiente.HIni = new Date(curServicioPendiente.HFin.getTime() - (servicioMinutos * 60000L));
                                }

                                // Finalizar el Servicio pendiente
                                curServicioPendiente.GpsLatitud = curParteServicio.GpsLatitud;
                                curServicioPendiente.GpsLongitud = curParteServicio.GpsLongitud;
                                curServicioPendiente.CellId = curParteServicio.CellId;
                                curServicioPendiente.CellLac = curParteServicio.CellLac;
                                curServicioPendiente.Gps = curParteServicio.Gps;

                                // Same state value as given to the repairs above.
                                curServicioPendiente.set_Estado(1);
                                // Desmarcamos el servicio en espera por haber sido finalizado
                                curServicioPendiente.EnEspera = false;
                                curServicioPendiente.idVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                                _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.Servicios_Pendientes. Id:" + curServicioPendiente.Serie + "-" + String.valueOf(curServicioPendiente.Numero) + "/" + String.valueOf(curServicioPendiente.NumeroServicio) + " Coordenadas:" + curServicioPendiente.GpsLatitud + "," + curServicioPendiente.GpsLongitud + " EsGps:" + String.valueOf(curServicioPendiente.Gps));
                                // Guardar el Servicio pendiente
                                if (!getApp().dtTareas().GuardarTarea(curServicioPendiente))
                                    continue;
                                // Borrar el Servicio pendiente
                                if (!getApp().dtTareas().BorrarServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ))
                                    continue;

                                {
                                    Intent cuenta_serv_pendientes = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
                                    cuenta_serv_pendientes.putExtra("pendientes", _app.dbFunc().CuentaServiciosPendientes());
                                    getApp().sendBroadcast(cuenta_serv_pendientes);
                                }
                            }
                        }
                    }

                    lTPartesFinalizados = 1; // Terminado
                }
            } else if (partesServiciosSeleccionados.size() > 1) {
                // Actualizamos datos de finalizado (en el Parte de Servicio) y de productos
                for (String key : partesServiciosSeleccionados) {
                    if (!key.contains("/"))
                        continue;
                    String[] claveSeparada = key.split("/");
                    if (claveSeparada.length != 2)
                        continue;

                    // Valores clave por separado
                    String serie_ = claveSeparada[0];
                    int numero_ = Integer.parseInt(claveSeparada[1]);


                    // Datos extraidos del Parte de Servicio
                    ObjParteServicio curParteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie_, numero_);
                    if (curParteServicio == null)
                        continue;
                    if (curParteServicio.Numero <= 0)
                        continue;

                    // Actualizar productos en el Parte de Servicio. Si no mostrar error.
                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.ProductosBorrados.addAll(curParteServicio.Productos);
                    ListadoMateriales(curParteServicio);
                    if (!comprobarLotesNumerosSerieUnidades(curParteServicio))
                        return;
                }

                for (String key : partesServiciosSeleccionados) {
                    if (!key.contains("/"))
                        continue;
                    String[] claveSeparada = key.split("/");
                    if (claveSeparada.length != 2)
                        continue;

                    // Valores clave por separado
                    String serie_ = claveSeparada[0];
                    int numero_ = Integer.parseInt(claveSeparada[1]);


                    // Datos extraidos del Parte de Servicio
                    ObjParteServicio curParteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie_, numero_);
                    if (curParteServicio == null)
                        continue;
                    if (curParteServicio.Numero <= 0)
                        continue;

                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.IncidenciasBorradas.addAll(curParteServicio.Incidencias);
                    // Tratamiento de Incidencias
                    if ((_objParteServicio.Incidencias != null) && (_objParteServicio.Incidencias.size() > 0)) {
                        for (ObjParteServicioIncidencia incidencia : _objParteServicio.Incidencias) {
                            ObjParteServicioIncidencia nuevaIncidencia = new ObjParteServicioIncidencia();
                            nuevaIncidencia.IdParteServicio = curParteServicio.idInterno;
                            nuevaIncidencia.TipoServicio = incidencia.TipoServicio;
                            nuevaIncidencia.TipoIncidencia = incidencia.TipoIncidencia;
                            nuevaIncidencia.CodigoOficio = incidencia.CodigoOficio;
                            nuevaIncidencia.NumIncidencia = incidencia.NumIncidencia;
                            nuevaIncidencia.CodigoCalificacion = incidencia.CodigoCalificacion;
                            nuevaIncidencia.Observaciones = incidencia.Observaciones;
                            nuevaIncidencia.GrupoTiposIncidencias = incidencia.GrupoTiposIncidencias;
                            nuevaIncidencia.FechaPrevistaFinIncidencia = incidencia.FechaPrevistaFinIncidencia;
                            nuevaIncidencia.Unidades = incidencia.Unidades;
                            nuevaIncidencia.Traspasado = false;
                            nuevaIncidencia.NumFichero = incidencia.NumFichero;
                            nuevaIncidencia.RowGuid = UUID.randomUUID().toString();
                            curParteServicio.Incidencias.add(nuevaIncidencia);
                        }
                    }

                    if (_tiempo_real) {
                        // Asignamos la fecha y hora actual al Parte
                        curParteServicio.Fecha = curFecha;
                        curParteServicio.HIni = curFecha;
                        curParteServicio.HFin = curFecha;
                    }
                    curParteServicio.GpsLatitud = gpsUltimaPosicionLatitud;
                    curParteServicio.GpsLongitud = gpsUltimaPosicionLongitud;
                    curParteServicio.Gps = gpsUltimaPosicionEsGps;

                    ObtenerCellId(curParteServicio);

                    curParteServicio.Finalizado = true;
                    curParteServicio.CodigoVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                    {
                        // saco las Observaciones
                        EditText editText = findViewById(R.id.txtObserv);
                        // The same observations text from the screen is written to every selected
                        // part.
                        if (editText != null)
                            curParteServicio.Observaciones = editText.getText().toString();
                    }
                    // Actualizar productos en el Parte de Servicio. Si no mostrar error.
                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.ProductosBorrados.addAll(curParteServicio.Productos);
                    ListadoMateriales(curParteServicio);

                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.ReparacionesBorradas.addAll(curParteServicio.Reparaciones);

                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    for (ObjParteServicioFichero fichero : curParteServicio.Ficheros)
                        curParteServicio.FicherosBorrados.add(fichero);
                    if (_objParteServicio.Ficheros != null) {
                        for (ObjParteServicioFichero fichero : _objParteServicio.Ficheros) {
                            ObjParteServicioFichero nuevoFichero = new ObjParteServicioFichero();
                            nuevoFichero.IdParteServicio = curParteServicio.idInterno;
                            nuevoFichero.NumFichero = fichero.NumFichero;
                            nuevoFichero.TipoFichero = fichero.TipoFichero;
                            nuevoFichero.NombreFichero = fichero.NombreFichero;
                            nuevoFichero.RutaFichero = fichero.RutaFichero;
                            nuevoFichero.Observaciones = fichero.Observaciones;
                            nuevoFichero.Traspasado = fichero.Traspasado;
                            nuevoFichero.EsFirma = fichero.EsFirma;
                            // Copied files get a new rowguid and this part's idInterno, but keep
                            // the source's Traspasado flag.
                            nuevoFichero.rowguid = UUID.randomUUID().toString();
                            nuevoFichero.DescManual = fichero.DescManual;

                            curParteServicio.Ficheros.add(nuevoFichero);
                        }
                    }

                    if (getApp().dtPartesServicios().GuardarParteServicio(curParteServicio)) {
                        // The part is counted as soon as the save succeeds, even if removing the
                        // pending copy then fails.
                        lTPartesFinalizados++;
                        _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios " + "Id:" + String.valueOf(curParteServicio.idInterno) + " IdParte:" + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero) + " Finalizado:true");
                        if (getApp().dtPartesServicios().BorrarParteServicioPendiente(curParteServicio.Serie, curParteServicio.Numero)) {
                            {
                                Intent cuenta_partesserv_pendientes = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
                                cuenta_partesserv_pendientes.putExtra("pendientes", getApp().dbFunc().CuentaPartesServiciosPendientes());
                                getApp().sendBroadcast(cuenta_partesserv_pendientes);
                            }
                            // Obtenemos los Servicios_Pendientes asociados al Parte de Servicio
                            String query = " SELECT Serie, Numero, NumeroServicio FROM Servicios_Pendientes" + " " +
                                           " WHERE Serie = " + "'" + curParteServicio.Serie + "'" + " " + " AND Numero = " + String.valueOf(curParteServicio.Numero) + // IdParteServicio
                                           "  ORDER BY Serie, Numero, NumeroServicio ";
                            String[][] lisPendientes = getApp().dbHelp().ExecuteDataTable(query);
                            if (lisPendientes != null) {
                                _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.ServiciosPendientes Recuento: " + String.valueOf(lisPendientes.length - 1));
                                for (int f = 1; f < lisPendientes.length; f++) {
                                    int NumServ = Integer.valueOf(lisPendientes[f][2]);
                                    _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.ServiciosPendientes: " + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero) + "-" + String.valueOf(NumServ));
                                    // Datos extraidos del Servicio Pendiente
                                    ObjTarea curServicioPendiente = getApp().dtTareas().getRegistroServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ, true);
                                    if (curServicioPendiente == null)
                                        continue;
                                    if (curServicioPendiente.NumeroServicio <= 0)
                                        continue;

                                    // Llevamos el tiempo empleado desde Inicio hasta Fin
                                    long servicioMinutos = (curServicioPendiente.HFin.getTime() - curServicioPendiente.HIni.getTime()) / 1000L / 60L; // Asumimos la precisión de minutos

                                    if (_tiempo_real) {
                                        // Asignamos la fecha y hora actual al Servicio
                                        curServicioPendiente.Fecha = curFecha;
                                        curServicioPendiente.HFin = curFecha; // Finalmente
                                        curServicioPendiente.HIni = new Date(curServicioPendiente.HFin.getTime() - (servicioMinutos * 60000L));
                                    }

                                    // Finalizar el Servicio pendiente
                                    curServicioPendiente.GpsLatitud = curParteServicio.GpsLatitud;
                                    curServicioPendiente.GpsLongitud = curParteServicio.GpsLongitud;
                                    curServicioPendiente.CellId = curParteServicio.CellId;
                                    curServicioPendiente.CellLac = curParteServicio.CellLac;
                                    curServicioPendiente.Gps = curParteServicio.Gps;

                                    curServicioPendiente.set_Estado(1);
                                    // Desmarcamos el servicio en espera por haber sido finalizado
                                    curServicioPendiente.EnEspera = false;
                                    curServicioPendiente.idVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                                    _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.Servicios_Pendientes. Id:" + curServicioPendiente.Serie + "-" + String.valueOf(curServicioPendiente.Numero) + "/" + String.valueOf(curServicioPendiente.NumeroServicio) + " Coordenadas:" + curServicioPendiente.GpsLatitud + "," + curServicioPendiente.GpsLongitud + " EsGps:" + String.valueOf(curServicioPendiente.Gps));
                                    // Guardar el Servicio pendiente
                                    if (getApp().dtTareas().GuardarTarea(curServicioPendiente)) {
                                        // Borrar el Servicio pendiente
                                        if (getApp().dtTareas().BorrarServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ)) {
                                            {
                                                Intent cuenta_serv_pendientes = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
                                                cuenta_serv_pendientes.putExtra("pendientes", _app.dbFunc().CuentaServiciosPendientes());
                                                getApp().sendBroadcast(cuenta_serv_pendientes);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios " + "Id:" + String.valueOf(curParteServicio.idInterno) + " IdParte:" + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero) + " Finalizado:false");
                    }
                }
            }

            // A count of zero shows the "none selected" text whatever the reason, including when
            // every save failed.
            if (lTPartesFinalizados == 1)
                getApp().myToastShort("Parte de Servicio finalizado");
            else if (lTPartesFinalizados > 1)
                getApp().myToastShort(String.valueOf(lTPartesFinalizados) + " Partes de Servicio finalizados");
            else
                getApp().myToastShort("Ningún Parte de Servicio seleccionado");

            QuitarLastActivity();
            // -1 is Activity.RESULT_OK.
            setResult(-1);   // Le devolverá el resultado a la actividad padre
            // finishAndRemoveTask exists from API 21 (Lollipop) on. Older versions only finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            else
                finish();
            System.gc();
        } catch (SecurityException eSeguridad) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FinalizarPartesServicios.", eSeguridad);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FinalizarPartesServicios.", e);
        }
    }

    /**
     * Devuelve el valor como texto para un literal SQL entre comillas simples.
     */
    private static String textoSql(Object valor) {
        // Doubles single quotes so the value fits inside '...': D'A becomes D''A. A null value
        // becomes the text "null".
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Obtener datos de conexión como el CellId
     */
    private void ObtenerCellId(ObjParteServicio _objParteServicio) {
        if (_objParteServicio == null) {
            return;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return;
            }
            // The cast works only for a GSM location; any other type throws and is logged by the
            // generic catch.
            GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
            if (cellLocation != null) {
                _objParteServicio.CellId = cellLocation.getCid();
                _objParteServicio.CellLac = cellLocation.getLac();
            }
        } catch (SecurityException sex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ObtenerCellId.", sex);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ObtenerCellId.", e);
        }
    }

    /**
     * Guarda el parte de servicio seleccionado.
     */
    private void GuardarParteServicio() {
        try {
            if (partesServiciosSeleccionados == null) {
                return;
            }
            // Saving is allowed only when exactly one part is selected.
            if (partesServiciosSeleccionados.size() != 1) {
                return;
            }

            // One timestamp is shared, so the part and all of its tasks get the same end time.
            Date dFin = new Date();

            boolean _guardadoCorrecto = false;
            if (partesServiciosSeleccionados.size() == 1) {
                if (_objParteServicio == null) {
                    return;
                }
                if (_objParteServicio.Numero <= 0) {
                    return;
                }

                // In real-time mode the part is dated at the save moment, and its end is set to
                // FechaVacia's date.
                if (_tiempo_real) {
                    FechaVacia fvac = new FechaVacia();
                    _objParteServicio.Fecha = dFin;
                    _objParteServicio.HIni = dFin;
                    _objParteServicio.HFin = fvac.getDate();
                }

                EditText txtObserv = findViewById(R.id.txtObserv);
                if (txtObserv != null) {
                    String _Observaciones = txtObserv.getText().toString();
                    _objParteServicio.Observaciones = _Observaciones;
                }

                if (_objParteServicio.Reparaciones != null) {
                    for (ObjTarea taskAux : _objParteServicio.Reparaciones) {
                        // Duration in whole minutes; integer division drops seconds, so 10:00:00
                        // to 10:45:30 gives 45.
                        Long nVal = (taskAux.HFin.getTime() - taskAux.HIni.getTime()) / 1000 / 60;
                        if (_tiempo_real) {
                            taskAux.Fecha = dFin;
                            taskAux.HFin = dFin;
                            // Real-time mode moves the task to end at the save moment and keeps
                            // its length: with 45 minutes and a save at 12:00, the task becomes
                            // 11:15 to 12:00, losing the 30 seconds.
                            Long _HIni = taskAux.HFin.getTime() - (nVal * 60 * 1000);
                            taskAux.HIni = new Date(_HIni);
                        }
                    }
                }
                _app.Log().LogDebug("ActivityDetallePartesServicios.GuardarParteServicio: " + _objParteServicio.Serie + "-" + String.valueOf(_objParteServicio.Numero));
                _guardadoCorrecto = getApp().dtPartesServicios().GuardarParteServicio(_objParteServicio);

                if (_guardadoCorrecto) {
                    // Tells listeners the updated count of pending parts after a successful save.
                    Intent iw = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
                    int n_partes_pend = getApp().dbFunc().CuentaPartesServiciosPendientes();
                    iw.putExtra("pendientes", n_partes_pend);
                    getApp().sendBroadcast(iw);

                    // Serie goes through textoSql so that a quote in it cannot end the SQL
                    // literal.
                    String _svqry =
                            " SELECT Serie, Numero, NumeroServicio" +
                                    " FROM Servicios_Pendientes " +
                                    " WHERE Serie = '" + textoSql(_objParteServicio.Serie) + "' " +
                                    " AND Numero = " + String.valueOf(_objParteServicio.Numero) +
                                    "  ORDER BY Serie, Numero, NumeroServicio ";
                    String[][] _svdt = getApp().dbHelp().ExecuteDataTable(_svqry);
                    if (_svdt != null) {
                        _app.Log().LogDebug("ActivityDetallePartesServicios.GuardarParteServicio.ServiciosPendientes: " + String.valueOf(_svdt.length - 1));
                        // Row 0 is the header, so data starts at 1; column 2 is NumeroServicio,
                        // following the SELECT order.
                        for (int i = 1; i < _svdt.length; i++) {
                            int _numServ = Integer.valueOf(_svdt[i][2]);
                            _app.Log().LogDebug("ActivityDetallePartesServicios.GuardarParteServicio.ServiciosPendientes: " + _objParteServicio.Serie + "-" + String.valueOf(_objParteServicio.Numero) + "-" + String.valueOf(_numServ));
                            ObjTarea taskAux = getApp().dtTareas().getRegistroServicioPendiente(_objParteServicio.Serie, _objParteServicio.Numero, _numServ, true);
                            if (taskAux != null) {
                                // Only tasks with a positive service number are saved again.
                                if (taskAux.NumeroServicio > 0) {
                                    Long nVal = (taskAux.HFin.getTime() - taskAux.HIni.getTime()) / 1000 / 60;
                                    if (_tiempo_real) {
                                        taskAux.Fecha = dFin;
                                        taskAux.HFin = dFin;
                                        Long _HIni = taskAux.HFin.getTime() - (nVal * 60 * 1000);
                                        taskAux.HIni = new Date(_HIni);
                                    }
                                    getApp().dtTareas().GuardarTarea(taskAux);
                                }
                            }
                        }
                    }
                }
            }
            if (_guardadoCorrecto) {
                getApp().myToast_guardado(R.string.lb_parte_servicio);
            } else {
                getApp().myToast_guardado(R.string.lb_parte_servicio, false);
            }
            // The activity closes whether or not the save worked; only the toast differs. From
            // Lollipop, the task is also removed from recents.
            QuitarLastActivity();
            setResult(RESULT_OK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                this.finish();
            }
            System.gc();
        } catch (SecurityException sex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicio.", sex);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicio.", e);
        }
    }

    private void ConfirmarGuardarParteServicio() {
        try {
            if (partesServiciosSeleccionados == null) {
                return;
            }
            if (partesServiciosSeleccionados.size() != 1) {
                return;
            }

            new AlertDialog.Builder(this)
                    .setMessage("¿Desea Guardar el Parte de Servicio?")
                    .setPositiveButton("Si", resultGuardarParteServicio)
                    .setNegativeButton("No", resultGuardarParteServicio)
                    .show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarGuardarParteServicio.", e);
        }
    }

    private void MostrarDialogo(int id) {
        try {
            Calendar calendario = Calendar.getInstance();
            int year, month, day;

            // 3: fecha prevista de fin de la incidencia
            if (id == FECHAPREVISTAFININCIDENCIA_DIALOG_ID) {
                year = calendario.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
                month = calendario.get(Calendar.MONTH);
                day = calendario.get(Calendar.DAY_OF_MONTH);
                if (_currentFechaPrevistaFinInc != null) {
                    Calendar calendario_aux = Calendar.getInstance();
                    calendario_aux.setTime(_currentFechaPrevistaFinInc);
                    // A date in 1900 or earlier is treated as empty, and the picker opens on today
                    // instead.
                    if (calendario_aux.get(Calendar.YEAR) > 1900) {
                        calendario.setTime(_currentFechaPrevistaFinInc);
                        year = calendario.get(Calendar.YEAR);
                        month = calendario.get(Calendar.MONTH);
                        day = calendario.get(Calendar.DAY_OF_MONTH);
                    }
                }
                DatePickerDialog dpfpf = new DatePickerDialog(ActivityDetallePartesServicios.this, mFechaPrevistaFinIncidenciaSetListener, year, month, day);
                dpfpf.show();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogo.", e);
        }
    }

    /**
     * Genera el grid de partes de servicios seleccionados.
     */
    private void CargarGridPartesServicios() {

        try {
            // -1 means the grid size parameter has not been read yet; it is read once and cached.
            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }

            ObjFiltroPartesServicios filtroPartesServicios = new ObjFiltroPartesServicios();

            String _sql = _app.dbFunc().sqlLPartesServicios(filtroPartesServicios, condicionFiltroSQLPartesServiciosSeleccionados(), false, _ParteServCompl);
            TableFixHeaders tablePartesServicios = (TableFixHeaders) findViewById(R.id.gridPartesServicios);
            if (tablePartesServicios == null) {
                return;
            }
            String _cols_width = getApp().dbFunc().ValorParametro(SqlKeys.Term_LPartesServPend_Anchos);
            if (_cols_width.length() > 0) {
                // The first six query columns always get width 0 so they stay hidden; the stored
                // parameter only sizes the visible columns after them.
                _cols_width = "0;0;0;0;0;0;" + _cols_width;
            } else {
                _cols_width = "0;0;0;0;0;0;0.5;2;0;1;1;1.5;3;1.5;";
            }
            // The adapter is created once. Later loads only replace its SQL and column widths.
            if (_adptPartesServicios == null) {
                // The anonymous class gives the enclosing method name, so the adapter key is
                // "ActivityDetallePartesServicios_CargarGridPartesServicios".
                _adptPartesServicios = new MyAdapterTable(this, this, _sql, _cols_width, _GridSize, false, getClass().getSimpleName() + "_" + new Object() {
                }.getClass().getEnclosingMethod().getName());
                _adptPartesServicios.setColorDefectoPar(R.color.white);
                _adptPartesServicios.setColorDefectoImpar(R.color.white);
            } else {
                _adptPartesServicios.ActualizarSql(_sql);
                _adptPartesServicios.SetColWidth(_cols_width);
            }
            tablePartesServicios.setAdapter(_adptPartesServicios);

            TextView lbNumPartesServicios = (TextView) findViewById(R.id.lbNumPartesServicios);
            if (lbNumPartesServicios != null) {
                int _numpart = _adptPartesServicios.getRowCount();
                lbNumPartesServicios.setText("Recuento visitas: " + String.valueOf(_numpart));
            }
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridPartesServicios.", e);
            }
        }
    }

    /**
     * Genera el grid de actividades para el parte de servicio seleccionado.
     */
    private void CargarGridServicios() {
        try {
            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }
            TableFixHeaders myTablePartesServiciosActividades = findViewById(R.id.gridServicios);
            if (myTablePartesServiciosActividades == null) {
                return;
            }
            myTablePartesServiciosActividades.setVisibility(View.VISIBLE);

            ArrayList<ObjParteServicioActividad> lact = ListadoActividades(_objParteServicio, true, true);
            String _sql = "";
            ArrayList<Integer> _CodigoTiposSvcPend = null;

            boolean _ExisteCodSegAdic = false;
            // The additional-code check runs only from DB version 8.82, and only for a part with
            // idInterno <= 0.
            if ((getApp().DBVersion() >= 8.82) && (lact != null) && (_objParteServicio != null) && (_objParteServicio.idInterno <= 0)) {
                boolean _multiparte = (partesServiciosSeleccionados != null) && (partesServiciosSeleccionados.size() > 1);

                for (ObjParteServicioActividad _act : lact) {
                    if (_act.UnidadesRealizadas > 0) {
                        // An empty result means this service group needs no additional security
                        // code. Only activities with completed units are checked.
                        String _CodSegAd = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(_act.CodigoTipoServicio);
                        if (!_CodSegAd.equals("")) {
                            if (_CodigoTiposSvcPend == null) {
                                _CodigoTiposSvcPend = new ArrayList<Integer>();
                            }
                            boolean _CodSegAdPend = true;
                            if (_objParteServicio.relcGrupSvcCodAdic != null) {
                                // A code already captured for the group in relcGrupSvcCodAdic
                                // means nothing is pending for it.
                                if (_objParteServicio.relcGrupSvcCodAdic.containsKey(_CodSegAd)) {
                                    _CodSegAdPend = false;
                                }
                            }
                            if (_CodSegAdPend) {
                                String _qry_svc_cpend =
                                        " SELECT NumeroServicio" +
                                                " FROM Servicios_Pendientes " +
                                                " WHERE TipoServicio = " + String.valueOf(_act.CodigoTipoServicio);
                                _qry_svc_cpend = _qry_svc_cpend +
                                        "    AND ( CodSegAdicional = '' OR CodSegAdicional IS NULL ) ";
                                if (!_multiparte) {
                                    _qry_svc_cpend = _qry_svc_cpend +
                                            " AND Serie = '" + textoSql(_objParteServicio.Serie) + "' ";
                                    _qry_svc_cpend = _qry_svc_cpend +
                                            " AND Numero = " + String.valueOf(_objParteServicio.Numero);
                                } else {
                                    _qry_svc_cpend += " AND ( ";
                                    int cont = 0;
                                    for (String aData : partesServiciosSeleccionados) {
                                        // Each selected entry is read as "Serie/Numero"; "A/12"
                                        // adds ( Serie = 'A' AND Numero = 12 ). A value without
                                        // "/" or with a non-numeric number throws, and the outer
                                        // catch leaves the grid unloaded.
                                        String[] values = aData.split("/");
                                        String sSerie = values[0];
                                        int nNumero = Integer.parseInt(values[1]);
                                        if (cont > 0) {
                                            _qry_svc_cpend += " OR ";
                                        }
                                        _qry_svc_cpend += " ( Serie = '" + textoSql(sSerie) + "' AND Numero = " + String.valueOf(nNumero) + " ) ";

                                        cont++;
                                    }
                                    _qry_svc_cpend += " ) ";
                                }
                                // A non-null scalar marks the type as pending: a pending service
                                // of this type still has no CodSegAdicional.
                                Integer _svPend = getApp().dbHelp().ExecuteScalar_Int(_qry_svc_cpend);
                                if (_svPend != null) {
                                    // Keeps each service type only once in the pending list.
                                    if (!_CodigoTiposSvcPend.contains(_act.CodigoTipoServicio)) {
                                        _CodigoTiposSvcPend.add(_act.CodigoTipoServicio);
                                    }
                                }
                            }
                            // Set even when the code is already captured, so the Pend.Cod column
                            // and QR button appear whenever any completed activity needs a code.
                            // The list is created first, so it is never null when this flag is
                            // true.
                            _ExisteCodSegAdic = true;
                        }
                    }
                }
            }

            ImageButton btQrCodSegAdic = findViewById(R.id.btQrCodSegAdic);
            if (btQrCodSegAdic != null) {
                // The QR button is shown only when some completed activity requires an additional
                // code.
                if (_ExisteCodSegAdic && (_CodigoTiposSvcPend != null)) {
                    btQrCodSegAdic.setVisibility(View.VISIBLE);
                } else {
                    btQrCodSegAdic.setVisibility(View.GONE);
                }
            }


            for (ObjParteServicioActividad _act : lact) {
                String sUnidades = String.valueOf(_act.Unidades);
                // Rows without an incidence type show planned/done units, e.g. "3/2"; incidence
                // rows show only the planned units.
                if (_act.CodigoTipoIncidencia <= 0) {
                    sUnidades += "/" + String.valueOf(_act.UnidadesRealizadas);
                }
                // Each activity becomes one literal SELECT row joined by UNION, which also merges
                // identical rows.
                if (!_sql.equals("")) {
                    _sql += " UNION ";
                }
                // IdActividad is "CodigoTipoServicio/RowGuidIncidencia" and is the value column
                // (SetnColValor(0)) sent to valActSelect. With an empty guid, "5/" splits into
                // just ["5"], because String.split drops trailing empty strings. This is why
                // ActividadServicioAbrirIncidencia handles both one and two parts.
                _sql += " SELECT " +
                        " '" + String.valueOf(_act.CodigoTipoServicio) + "/" + textoSql(_act.RowGuidIncidencia) + "' AS IdActividad, " +
                        " " + String.valueOf(_act.CodigoTipoServicio) + " AS CodigoTipoServicio, " +
                        " '" + _act.TipoServicio.replace("'", "''") + "' AS Tipo, ";
                if (_ExisteCodSegAdic && (_CodigoTiposSvcPend != null)) {
                    if (_CodigoTiposSvcPend.contains(_act.CodigoTipoServicio) && (_act.Unidades > 0)) {
                        _sql += " 'X' AS [Pend.Cod], ";
                    } else {
                        _sql += " '' AS [Pend.Cod], ";
                    }
                }
                _sql += " '" + textoSql(sUnidades) + "' AS [Uds/Hecho], " +
                        " " + String.valueOf(_act.CodigoTipoIncidencia) + " AS TipoIncidencia, " +
                        " '" + _act.TipoIncidencia.replace("'", "''") + "' AS Incidencia, " +
                        " '" + textoSql(_act.FechaPrevistaFinIncidencia) + "' AS PrevistaFin, " +
                        " " + String.valueOf(_act.Orden) + " AS Orden, " +
                        " " + String.valueOf(_act.ColorIncidencia) + " AS Color ";
            }
            // With no activities the query stays empty and is not wrapped.
            if (_sql.length() > 0) {
                _sql = "" +
                        "SELECT * FROM ( " +
                        _sql +
                        " ) T " +
                        "ORDER BY T.Tipo ASC, T.Orden ASC ";
            }

            // One width per column of the query above: IdActividad, CodigoTipoServicio, Tipo,
            // Uds/Hecho, TipoIncidencia, Incidencia, PrevistaFin, Orden, Color. Only Tipo,
            // Uds/Hecho, Incidencia and PrevistaFin are visible.
            String _cols_width = "0;0;2;1;0;2;1;0;0";
            if (_ExisteCodSegAdic && (_CodigoTiposSvcPend != null)) {
                // Ten widths, to match the extra Pend.Cod column added after Tipo.
                _cols_width = "0;0;1.7;0.9;0.9;0;2;1;0;0";
            }

            if (_adptServicios == null) {
                // Rows whose Color column equals "1" are painted red3 on both even and odd rows.
                ArrayList<ColumnaValorColor> _colDefecto = new ArrayList<ColumnaValorColor>();
                ColumnaValorColor nCVC = new ColumnaValorColor();
                nCVC.nombreColumna = "Color";
                nCVC.valorColumna = "1";
                nCVC.colorPar = getResources().getColor(R.color.red3);
                nCVC.colorImPar = getResources().getColor(R.color.red3);
                _colDefecto.add(nCVC);
                _adptServicios = new MyAdapterTable(this, this,
                        _sql,
                        _cols_width, _GridSize, false,
                        _colDefecto,
                        getClass().getSimpleName() + "_" + new Object() {
                        }.getClass().getEnclosingMethod().getName());
                _adptServicios.setColorDefectoPar(R.color.white);
                _adptServicios.setColorDefectoImpar(R.color.white);
                _adptServicios.SetnColValor(0);
                _adptServicios.Add_ValorSeleccionadoListener(valActSelect);
            } else {
                _adptServicios.ActualizarSql(_sql);
                _adptServicios.SetColWidth(_cols_width);
            }
            myTablePartesServiciosActividades.setAdapter(_adptServicios);
            TextView lbNumServicios = (TextView) findViewById(R.id.lbNumServicios);
            if (lbNumServicios != null) {
                int _numact = _adptServicios.getRowCount();
                lbNumServicios.setText("Recuento actividades: " + String.valueOf(_numact));
            }
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridActividades.", e);
            }
        }
    }

    /**
     * Al seleccionar una actividad del grid de actividades, abre un registro para una incidencia a esa actividad.
     */
    private void ActividadServicioAbrirIncidencia() {
        try {
            if (_currentActividadServicio == null) {
                return;
            }
            if (_currentActividadServicio.equals("")) {
                return;
            }
            // A completed part does not open incidences.
            if (_ParteServCompl) {
                return;
            }

            String[] values_aux = _currentActividadServicio.split("/");
            if (values_aux.length == 2) {
                int idAct = Integer.parseInt(values_aux[0]);
                String idIncid = values_aux[1];
                if (idIncid.length() > 0) {
                    _currentRowGuidInc = idIncid;
                    CargarIncidencia();
                } else {
                    if (idAct > 0) {
                        NuevaIncidencia();
                        TipoServicioIncidenciaServicioSeleccionada(idAct);
                    } else {
                        NuevaIncidencia();
                    }
                }
                // Switches to the second tab, where the incidence is edited.
                mTabHost.setCurrentTab(1);
            } else if (values_aux.length == 1) {
                int idAct = Integer.parseInt(values_aux[0]);
                if (idAct > 0) {
                    NuevaIncidencia();
                    TipoServicioIncidenciaServicioSeleccionada(idAct);
                } else {
                    NuevaIncidencia();
                }
                mTabHost.setCurrentTab(1);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ActividadServicioAbrirIncidencia.", e);
        }
    }

    /**
     * Al seleccionar una actividad del grid de actividades, abre un cuestionario para un registro de la actividad.
     */
    private void ActividadServicioAbrirCuestionario() {
        try {
            if (_currentActividadServicio == null) {
                return;
            }
            if (_currentActividadServicio.equals("")) {
                return;
            }

            int idAct = 0;
            String[] values_aux = _currentActividadServicio.split("/");
            if (values_aux.length == 2) {
                idAct = Integer.parseInt(values_aux[0]);
            } else if (values_aux.length == 1) {
                idAct = Integer.parseInt(values_aux[0]);
            }
            if (idAct > 0) {
                String sqlActs = SqlActividadesServicios(idAct, true);
                String[][] dtSvc = getApp().dbHelp().ExecuteDataTable(sqlActs);
                if (dtSvc != null) {
                    // The first row of the result is the header. More than one service opens the
                    // list, exactly one opens its questionnaire directly, and none shows a
                    // message.
                    if (dtSvc.length > 2) {
                        // 2602: listado de servicios
                        MostrarListadoActividadesServicios(idAct, true, 2602);
                    } else if (dtSvc.length == 2) {
                        String _serv = String.valueOf(dtSvc[1][0]);
                        if ((_serv != null) && (_serv != "")) {
                            String[] _val_serv = _serv.split("/");
                            // The service value must have four "/"-separated fields to open the
                            // questionnaire.
                            if (_val_serv.length == 4) {
                                MostrarServicioCuestionario(_val_serv[0], Integer.valueOf(_val_serv[1]), Integer.valueOf(_val_serv[2]), Integer.valueOf(_val_serv[3]));
                            }
                        }
                    } else {
                        getApp().MostrarMensajeEmergente(this, "El tipo de servicio no tiene un cuestionario asociado");
                    }
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ActividadServicioAbrirCuestionario.", e);
        }
    }

    /**
     * Muestra una lista de actividades de servicio para seleccionar una sola.
     *
     * @param idAct Código de la actividad
     * @param CuestionarioAvisoPendientes Opción que se pasa a SqlActividadesServicios.
     * @param _requestCode Código de la solicitud de la actividad
     */
    private void MostrarListadoActividadesServicios(int idAct, boolean CuestionarioAvisoPendientes, int _requestCode) {
        try {
            String sqlSvc = SqlActividadesServicios(idAct, CuestionarioAvisoPendientes);
            Intent iLTabla = new Intent(this, ActivityLTabla.class);
            iLTabla.putExtra("sql", sqlSvc);
            iLTabla.putExtra("titulo", getResources().getString(R.string.lb_lista_servicios));
            // Column 0 holds the returned value and is hidden by its width of 0.
            iLTabla.putExtra("valuefield", 0);
            iLTabla.putExtra("cols_width", "0;1;0;2;1");
            iLTabla.putExtra("tabla", "Servicios");
            startActivityForResult(iLTabla, _requestCode);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarListadoActividadesServicios.", e);
        }
    }
	
	/**
	 * Returns without doing anything for a null or empty IdCliente, or when Numero or
	 * NumeroServicio is at or below 0. Any exception is logged, not thrown.
	 */
	private void MostrarServicioCuestionario(String IdCliente,int Numero,int NumeroServicio,int IdTarea){
		if(IdCliente == null){
			return;
		}
		try{	
			if(IdCliente.equals("")){
				return;
			}
			 
			if(Numero <= 0){
				return;
			}
			
			if(NumeroServicio <= 0){
				return;
			}
			
			
			ObjTarea objTarea = null;
			
			// Without a task id, a pending task is looked up or built and saved first, so it gets
			// an idInterno. When the report is completed, nothing is created and nothing opens.
			if(IdTarea > 0){
				objTarea = getApp().dtTareas().getRegistroTarea(IdTarea);
			}else{
				//Debemos crear la tarea si no existe, solo si el parte de servicio NO esta completado
				if(!_ParteServCompl){
					objTarea = getApp().dtTareas().getRegistroServicioPendiente(IdCliente, Numero, NumeroServicio, true);
					getApp().dtTareas().GuardarTarea(objTarea);
				}
			}
				
			
			if (objTarea == null){
				//No existe tarea para el cliente y no se debe crear
				return;
			} else{	
				// A task with idInterno at or below 0 has no stored id to pass, so the
				// questionnaire is not opened.
				if(objTarea.idInterno <= 0){
					return; 
				}
				_app.Log().LogDebug("ActivityDetallePartesServicios.MostrarServicioCuestionario. IdServicio:" + objTarea.Serie + "-" + String.valueOf(objTarea.Numero) + "/" + String.valueOf(objTarea.NumeroServicio) + " IdTarea:" + String.valueOf(objTarea.idInterno));
				
				
				if(objTarea.idInterno <= 0){
					return; 
				}
			}
			
			
			
			Intent intentMod = new Intent(this, ServicioModActivityPlagas.class);
			intentMod.putExtra("Serie", IdCliente);
			intentMod.putExtra("Numero", Numero);
			intentMod.putExtra("NumeroServicio", NumeroServicio);
			intentMod.putExtra("IdTarea", objTarea.idInterno);
			// The questionnaire shows the client's signature tab, and the products tab of its type.
			intentMod.putExtra("TipoServicio", objTarea.TipoServicio);
			intentMod.putExtra("tbFirmaPlagas", true);
			// A completed report opens the questionnaire read-only.
			intentMod.putExtra("SoloLectura", _ParteServCompl);
			intentMod.putExtra("Completado", _ParteServCompl);
			
			ArrayList<String> serviciosSeleccionados = new ArrayList<String>();
			// There is a single entry of the form Serie/Numero, e.g. "A/15" for IdCliente "A" and
			// Numero 15.
			serviciosSeleccionados.add(IdCliente + "/" + String.valueOf(Numero));
			intentMod.putStringArrayListExtra("IdPartes", serviciosSeleccionados);
			startActivityForResult(intentMod, 2601);
			
			
		}catch (Exception ex) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarServicioCuestionario.",ex);
		}
	}
	
	//Parte Servicio Incidencias
	private void CargarGridIncidencias() {
		try {
			String sql = "";
			
			// A fixed locale keeps dd/MM/yyyy independent of the device settings.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
			
			if (_GridSize < 0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			TableFixHeaders tbl = (TableFixHeaders) findViewById(R.id.gridIncidencias);
			if (tbl == null)
				return;
			tbl.setVisibility(View.VISIBLE);

			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias) {

				
				String StrFechaPrevistaFinIncidencia="";
				if(objIn.FechaPrevistaFinIncidencia!=null){
					Calendar fechaPrevistaFinIncidencia = Calendar.getInstance();
					fechaPrevistaFinIncidencia.setTime(objIn.FechaPrevistaFinIncidencia);
					
					// Dates in or before the year 1900 are shown as blank, the same rule
					// MostrarFechaPrevistaFinIncidencia uses.
					if(fechaPrevistaFinIncidencia.get(Calendar.YEAR) > 1900){
						StrFechaPrevistaFinIncidencia=df.format(fechaPrevistaFinIncidencia.getTime());
					}
				}
				String SqlCodigoIncidencia2;
				if(objIn.TipoIncidencia > 0){
					SqlCodigoIncidencia2= _app.dbFunc().texto_IncidenciaServicio(objIn.TipoServicio, objIn.TipoIncidencia,objIn.GrupoTiposIncidencias);
				}else{
					SqlCodigoIncidencia2="";
				}
				
				String SqlCodCalif2;
				if(objIn.CodigoCalificacion > 0){
					SqlCodCalif2=_app.dbFunc().texto_CalifIncdServicio(objIn.TipoServicio, objIn.CodigoCalificacion);
				}else{
					SqlCodCalif2="";
				}
				
				String SqlCodigoTipoServicio2;
				if(objIn.TipoServicio > 0){
					SqlCodigoTipoServicio2= _app.dbFunc().texto_TipoServicio(objIn.TipoServicio);
				}else{
					SqlCodigoTipoServicio2="";
				}
				
				String SqlUnidades="";
				if(objIn.Unidades > 0){
					SqlUnidades=String.valueOf(objIn.Unidades);
				}else{
					SqlUnidades="";
				}
				
				// Each incidence becomes one literal SELECT row, and the rows are joined with
				// UNION. Text values have their single quotes doubled so they stay inside the SQL
				// string literal.
				if (!sql.equals(""))
					sql += " UNION ";
				sql += " SELECT " +
						"  '" + objIn.RowGuid + "' AS RowGuid, " +
						"  " + String.valueOf( objIn.TipoServicio ) + " AS CodigoTipoServicio, " +
						"  '" + SqlCodigoTipoServicio2.replace("'", "''") + "' AS TipoServicio, " +
						"  " + String.valueOf( objIn.TipoIncidencia ) + " AS CodigoTipoIncidencia, " +
						"  '" + SqlCodigoIncidencia2.replace("'", "''") + "' AS Incidencia, " +
						"  " + String.valueOf( objIn.NumIncidencia ) + " AS NumIncidencia, ";
				
				// The extended columns go between NumIncidencia and CodigoCalificacion, which
				// gives 11 columns instead of 9. strColSize below sets widths by position, so both
				// lists must change together.
				if (_MostrarParteServicioAmpliado){
					sql += " '" + SqlUnidades + "' AS Unidades, ";
					sql += " '" + StrFechaPrevistaFinIncidencia.replace("'", "''")  + "' AS PrevistaFin, ";
				}
				
				sql +=  " " + String.valueOf(objIn.CodigoCalificacion) + " AS CodigoCalificacion, " +				
						"  '" + SqlCodCalif2.replace("'", "''") + "' AS Calificacion, " +
						"  '" + objIn.Observaciones.replace("'", "''") + "' AS Observaciones ";
			}
			
			// With no incidences the SQL stays an empty string and is passed to the adapter as it
			// is. Otherwise rows are sorted by the service type text, then by number.
			if(sql.length()>0){
				sql = "SELECT * FROM ( " + sql + " ) T ORDER BY TipoServicio ASC, NumIncidencia ASC ";
			}
			
			
			String strColSize = "";
			if (_MostrarParteServicioAmpliado){
				strColSize = "0;0;2;0;2;0;1;1;0;0;2";
			}else{
				strColSize = "0;0;2;0;2;0;0;1.5;2";
			}

			if (_adptIncd == null) {
				// The adapter is created once. Later calls only swap the SQL and the column
				// widths, so the selection listener stays attached. Value column 0 is RowGuid. The
				// name tag comes out as "ActivityDetallePartesServicios_CargarGridIncidencias".
				_adptIncd = new MyAdapterTable(this, this, sql, strColSize, _GridSize, false, getClass().getSimpleName() + "_" + new Object() {
				}.getClass().getEnclosingMethod().getName());
				_adptIncd.setColorDefectoPar(R.color.white);
				_adptIncd.setColorDefectoImpar(R.color.white);
				_adptIncd.SetnColValor(0);
				_adptIncd.Add_ValorSeleccionadoListener(valIncdSelect);
			} else {
				_adptIncd.ActualizarSql(sql);
				_adptIncd.SetColWidth(strColSize);
			}

			tbl.setAdapter(_adptIncd);
		} catch (Exception ex) {
			if (_app != null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridIncidencias.",ex);
		}
	} 
	private void IncidenciaSeleccionada(String rg) {
		if (rg == null) 
		{
			return;
		}
		try {
				if (rg.equals("")) 
				{
					return;
				}
				
				_currentRowGuidInc = rg;
			
				CargarIncidencia();
			
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.IncidenciaSeleccionada.",e);
		}
	}
	
	
	/**
	 * When false, the selected RowGuid is kept so CargarIncidencia can refill the form for it. A
	 * tag of "0" marks a button or spinner with no choice.
	 */
	private void LimpiarIncidencia(boolean LimpiarCurrentRowGuidInc){
	
		try{
			if(LimpiarCurrentRowGuidInc){
				_currentRowGuidInc="";
			}
			
			_currentTipoServicioInc=0;
			
			_currentTipInc=0;
			
			_currentGrupoTiposIncidencias=0;
			

			FechaVacia fVacia = new FechaVacia();
			_currentFechaPrevistaFinInc=fVacia.getDate();

			
			ImageButton borrar = (ImageButton) findViewById(R.id.btIncBorrar);
			if (borrar != null) {
				borrar.setEnabled(false);
			}
			
			ImageButton foto = (ImageButton) findViewById(R.id.btIncFoto);
			if (foto != null) {
				foto.setEnabled(false);
			}
		
			Button btnTipoServicio = (Button) findViewById(R.id.BtTipoServicioInc);
			if(btnTipoServicio != null){
				btnTipoServicio.setTag("0");
				btnTipoServicio.setText("Seleccionar Tipo Servicio");
			}
			
			Button btnTipo = (Button) findViewById(R.id.BtTipoInc);
			if(btnTipo != null){
				btnTipo.setTag("0");
				btnTipo.setText("Seleccionar Tipo Incidencia");
			}
			
			Spinner cmbCalifIncd = (Spinner) findViewById(R.id.CmbCalifIncd);
	        if(cmbCalifIncd != null){
		        cmbCalifIncd.setTag("0");
		        
		        cmbCalifIncd.setSelection(0);
	        }
			
	        EditText txtObserv = (EditText) findViewById(R.id.txtIncObserv);
	        if(txtObserv != null){
	        	txtObserv.setText("");
	        }
	        
	        MostrarFechaPrevistaFinIncidencia();
	        
	        EditText txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
			if(txtIncUnidadesReal != null){
				txtIncUnidadesReal.setText("");
			}
	        
			
			
		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.LimpiarIncidencia.",ex);
		}
		
	}
	
	private void CargarIncidencia(){
		
		try{

			// The form is cleared first, keeping the selected RowGuid. Any field not matched below
			// keeps its cleared value, such as spinner position 0.
			LimpiarIncidencia(false);
			
			if(_currentRowGuidInc == null){
				return;
			}
			
			if(_currentRowGuidInc.equals("")){
				return;
			}
			
			
			ObjParteServicioIncidencia ObjIncidencia = null;
			
			
			
			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias) {
				if(objIn.RowGuid.equals(_currentRowGuidInc)){
					ObjIncidencia=objIn;
					break;
				}
			}
			
			if (ObjIncidencia == null){
				return;
			}
				
			_currentTipoServicioInc=ObjIncidencia.TipoServicio;
			
			_currentTipInc=ObjIncidencia.TipoIncidencia;
			
			_currentGrupoTiposIncidencias=ObjIncidencia.GrupoTiposIncidencias;
			
			_currentFechaPrevistaFinInc=ObjIncidencia.FechaPrevistaFinIncidencia;
			
			
			
			ImageButton borrar = (ImageButton) findViewById(R.id.btIncBorrar);
			if (borrar != null) {
				borrar.setEnabled(true);
			}
			
			ImageButton foto = (ImageButton) findViewById(R.id.btIncFoto);
			if (foto != null) {
				foto.setEnabled(true);
			}
		
			
			
			Button btnTipoiServicio;
			
			Button btnTipo = (Button) findViewById(R.id.BtTipoInc);
			if(btnTipo != null){
				if(ObjIncidencia.TipoIncidencia > 0){
					btnTipo.setTag(String.valueOf(ObjIncidencia.TipoIncidencia));	
					btnTipo.setText(getApp().dbFunc().texto_IncidenciaServicio(ObjIncidencia.TipoServicio,ObjIncidencia.TipoIncidencia,ObjIncidencia.GrupoTiposIncidencias));
				}
				
			}
			
			
			Spinner cmbCalifIncd = (Spinner) findViewById(R.id.CmbCalifIncd);
			if(cmbCalifIncd != null){
				if(cmbCalifIncd.getAdapter() != null){
					final int pos = cmbCalifIncd.getCount();

					for (int i = 0; i < pos; i++) {
						final ObjetoCombo val = (ObjetoCombo) cmbCalifIncd.getAdapter().getItem(i);
						if(ObjIncidencia.CodigoCalificacion==val.getId()){
							cmbCalifIncd.setTag(String.valueOf(ObjIncidencia.CodigoCalificacion));
							cmbCalifIncd.setSelection(i);
							break;
						}
					}
				}
			}
			
			EditText txtObserv = (EditText) findViewById(R.id.txtIncObserv);
	        if(txtObserv != null){
	        	txtObserv.setText(ObjIncidencia.Observaciones);
	        }

			_currentFechaPrevistaFinInc = ObjIncidencia.FechaPrevistaFinIncidencia;
			MostrarFechaPrevistaFinIncidencia();
			
			btnTipoiServicio = (Button) findViewById(R.id.BtTipoServicioInc);
			if(btnTipoiServicio != null){
				if(ObjIncidencia.TipoServicio > 0){
					
					btnTipoiServicio.setTag(String.valueOf(ObjIncidencia.TipoServicio));
					btnTipoiServicio.setText(getApp().dbFunc().texto_TipoServicio(ObjIncidencia.TipoServicio));
					
				}
			}
			
			EditText txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
	        if(txtIncUnidadesReal != null){
	        	txtIncUnidadesReal.setText(Integer.toString(ObjIncidencia.Unidades));
	        }
			
			// The units field is hidden when the incidence has the parts' service type, because
			// units are only checked for other types.
			if(_currentTipoServicioInc==_tipoServicioPartes){
				txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
		        if(txtIncUnidadesReal != null){
		        	txtIncUnidadesReal.setVisibility(View.GONE);
		        }
			}else{
				txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
		        if(txtIncUnidadesReal != null){
		        	txtIncUnidadesReal.setVisibility(View.VISIBLE);
		        }
			}
	
		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarIncidencia.",ex);
		}
	}
	
	private void NuevaIncidencia(){
		try{
			
			LimpiarIncidencia(true); 	
		
			// In extended mode with more than one selected part sharing a service type, that type
			// is preselected for the new incidence.
			if(_MostrarParteServicioAmpliado){ 
				if(partesServiciosSeleccionados.size() > 1){
					if(_tipoServicioPartes > 0){
						TipoServicioIncidenciaServicioSeleccionada(_tipoServicioPartes);
					}
				}
			}
		}catch (Exception ex) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.NuevaIncidencia.",ex,true);
		}
	}
	
	
	private void GuardarIncidencia(){
		GuardarIncidencia(0); 		
	}
	
	/**
	 * Needs both a service type and an incidence type above 0. Otherwise it returns without saving
	 * or showing a message.
	 */
	private void GuardarIncidencia(int NumFicheroFoto){
		
		try {
		
			ObjParteServicioIncidencia ObjIncidenciaNueva = null;
			
			if(_objParteServicio.Incidencias == null){
				_objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();
			}
			
			if(_currentTipoServicioInc <= 0){
				return;
			}
			
			
			if(_currentTipInc <= 0){
				return;
			}
			
			if(_currentRowGuidInc==null){
				_currentRowGuidInc="";
			}
			
			boolean nofoundInc=false;
			
			// An empty RowGuid means a new incidence. It is created here but only added to
			// Incidencias after the checks below pass.
			if(_currentRowGuidInc==""){
				ObjIncidenciaNueva= new ObjParteServicioIncidencia();
				nofoundInc=true;
			}else{
				for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
			    	if(objIn.RowGuid.equals(_currentRowGuidInc)){
			    		ObjIncidenciaNueva=objIn;
			    	}
			    }
			}
				
			if(ObjIncidenciaNueva != null){
				
				// A new incidence gets a random UUID and the next incidence number. An existing
				// one keeps its RowGuid and NumIncidencia.
				if(ObjIncidenciaNueva.RowGuid.equals("")){
					ObjIncidenciaNueva.RowGuid = UUID.randomUUID().toString();
				}
				
				if(ObjIncidenciaNueva.NumIncidencia == 0 ){
					ObjIncidenciaNueva.NumIncidencia = _objParteServicio.SiguienteNumeroIncidencia();
				}
				
				ObjIncidenciaNueva.TipoServicio=_currentTipoServicioInc;
				
				ObjIncidenciaNueva.GrupoTiposIncidencias=_currentGrupoTiposIncidencias;
				ObjIncidenciaNueva.TipoIncidencia=_currentTipInc;
				
				
				
				if(NumFicheroFoto > 0){
					ObjIncidenciaNueva.NumFichero=NumFicheroFoto;
				}
				
				EditText txtIncUnidadesReal= (EditText) findViewById(R.id.txtIncUnidadesReal);
				if (txtIncUnidadesReal != null) {
					try{
						
						String strNum= txtIncUnidadesReal.getText().toString();
						// Text that is not a number, including an empty field, is stored as 0
						// units. A differing service type then refuses 0 below.
						ObjIncidenciaNueva.Unidades = Integer.parseInt(strNum);
						
					}catch (NumberFormatException e) {
						ObjIncidenciaNueva.Unidades=0;
					}
				}
				
				boolean tipoServIncidenciaIgualPartesServicios;
				if(_currentTipoServicioInc==_tipoServicioPartes){
					tipoServIncidenciaIgualPartesServicios=true;
				}else{
					tipoServIncidenciaIgualPartesServicios=false;
				}
				
				//Si el tipo servicio de la incidencia es diferente al tipo servicio de los partes de servicio
				//se comprueban las unidades disponibles
				if(!tipoServIncidenciaIgualPartesServicios){
					// The units check runs only when the incidence's service type differs from the
					// parts' type. When _tipoServicioPartes is 0, it never matches a saved
					// incidence, because saving needs a type above 0, so the check always runs.
					int UnidadesDisponibles = UnidadesDisponiblesTipoServicio(_objParteServicio,ObjIncidenciaNueva.TipoServicio,ObjIncidenciaNueva.RowGuid);				
					
					// Units must be between 1 and UnidadesDisponibles. For example, 5 units with 3
					// available is refused, and so is 0. When an existing incidence is refused,
					// the fields set above have already been written to it. A new incidence is
					// refused before it is added to the list.
					if(ObjIncidenciaNueva.Unidades>UnidadesDisponibles){
						getApp().MostrarMensajeEmergente(this, "No se puede guardar la incidencia. Unidades:" + String.valueOf(ObjIncidenciaNueva.Unidades) + " Disponibles:" + String.valueOf(UnidadesDisponibles) );
						return;
					}
					if(ObjIncidenciaNueva.Unidades==0){
						getApp().MostrarMensajeEmergente(this, "No se puede guardar la incidencia. Unidades debe ser mayor que cero. Disponibles:" + String.valueOf(UnidadesDisponibles) );
						return;
					}
				}
				
				EditText txtIncObserv= (EditText) findViewById(R.id.txtIncObserv);
				if (txtIncObserv != null) {

					ObjIncidenciaNueva.Observaciones = txtIncObserv.getText().toString();
				}
				
				ObjIncidenciaNueva.FechaPrevistaFinIncidencia=_currentFechaPrevistaFinInc;
				
				Spinner spCalifIn = (Spinner) findViewById(R.id.CmbCalifIncd);
				if (spCalifIn != null) {
					// The rating is read only when the spinner is enabled. Otherwise the incidence
					// keeps its previous CodigoCalificacion.
					if (spCalifIn.isEnabled() && spCalifIn.getSelectedItemPosition() >= 0) {
						ObjetoCombo vCal = (ObjetoCombo) spCalifIn.getItemAtPosition(spCalifIn.getSelectedItemPosition());
						if (vCal != null) {
							ObjIncidenciaNueva.CodigoCalificacion = vCal.getId();
						}
					}
				}
				
				
				if(nofoundInc){
					_objParteServicio.Incidencias.add(ObjIncidenciaNueva);
				}
				
				_currentRowGuidInc=ObjIncidenciaNueva.RowGuid;
				
				
				String txtIncidenciaGlobal="";
				
				// A global incidence resets the whole report. Incidences whose service type
				// differs from the parts' type move to IncidenciasBorradas, those that match get
				// Unidades 0, and products with an empty RowIdServicio get quantity 0 and lose
				// their lots.
				if(existeIncidenciaGlobal(_objParteServicio)){
					txtIncidenciaGlobal= " (Global: Resto de incidencias borradas)";
					
					int TipoServicioIncidencia=_tipoServicioPartes;
					
					// The removals are gathered into a separate list first because removing from
					// Incidencias while the for-each runs over it would throw
					// ConcurrentModificationException.
					List<ObjParteServicioIncidencia> IncidSinServ = new ArrayList<ObjParteServicioIncidencia>();
					
					for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
						if(objIn.TipoServicio!=TipoServicioIncidencia){
							IncidSinServ.add(objIn);
						}else{
							objIn.Unidades=0;
						}
					}
					
					//Incidencias distinta a tipo servicio de la incidencia global las paso a borradas
					for (ObjParteServicioIncidencia objInBorrar : IncidSinServ){
						_objParteServicio.IncidenciasBorradas.add(objInBorrar);
						_objParteServicio.Incidencias.remove(objInBorrar);
					}
					
					//Producto con RowIdServicio en blanco lo pongo a cero
					for (ObjParteServicioProducto objProd : _objParteServicio.Productos){
						
						if(objProd.RowIdServicio.length()==0){
							objProd.Cantidad=0.0;
							objProd.LotesNumerosSerie.clear();
						}
					}
				}
				
				
				getApp().myToastShort("Incidencia Guardada"+txtIncidenciaGlobal);
				LimpiarIncidencia(true);
				// Incidence changes can alter units and products, so every grid is reloaded, not
				// only the incidences grid.
				CargarGridServicios();
				CargarGridIncidencias();
				CargarGridMaterialesUtilizados();
				CargarGridMaterialesRetirados();
				CargarGridReparaciones();
				
			}
			//Ocultar teclado
			
			
			ActivityDetallePartesServicios.ocultarTeclado(this);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarIncidencia.",e);
			getApp().myToastShort("Error Guardar Incidencia");
		}
		
	}
	
	private void BorrarIncidencia(){
		try{
			
			
			if(_currentRowGuidInc==null){
				return;
			}
			
			if(_currentRowGuidInc.equals("")){
				return;
			}
			
			boolean incidenciaBorrada=false;
			
			if(_objParteServicio.Incidencias == null){
				_objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();
			}

			ObjParteServicioIncidencia ObjIncidenciaBorrada = null;
			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
		    	if(objIn.RowGuid.equals(_currentRowGuidInc)){
		    		ObjIncidenciaBorrada=objIn;
		    		incidenciaBorrada=true;
		    		break;
		    	}
		    }
			
			if(ObjIncidenciaBorrada != null){
				// Deleted incidences move to IncidenciasBorradas instead of being dropped.
				_objParteServicio.IncidenciasBorradas.add(ObjIncidenciaBorrada);
				_objParteServicio.Incidencias.remove(ObjIncidenciaBorrada);
			}
	
			if(incidenciaBorrada){
				getApp().myToastShort(R.string.msg_incidencia_borrada);
				LimpiarIncidencia(true);
				CargarGridServicios();
				CargarGridIncidencias();
				CargarGridMaterialesUtilizados();
				CargarGridMaterialesRetirados();
				CargarGridReparaciones();
			}

		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.BorrarIncidencia.",ex);
		}
	}
	
	
	/**
	 * Leaves the button blank when the date is null or falls in or before 1900.
	 */
	private void MostrarFechaPrevistaFinIncidencia(){
		try{
			
			Button btnFecha = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
			if(btnFecha == null){
				return;
			}else{
				btnFecha.setText(""); 
				
				if(_currentFechaPrevistaFinInc != null){
					Calendar fechaPrevista = Calendar.getInstance();
					fechaPrevista.setTime(_currentFechaPrevistaFinInc);
					if(fechaPrevista.get(Calendar.YEAR) > 1900){
						btnFecha.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_currentFechaPrevistaFinInc));
					}
				}
					
			}
			
		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarFechaPrevistaFinIncidencia.",ex);
		}
		
	}
	
	private void setButtonBackGroundColorReadyFechaPrevistaFinIncidencia() {
		final Button buttonfecha = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia); {
			buttonfecha.setBackgroundResource(R.color.white);
		}
	}
	
	private void FotoIncidencia(){
		try{
			
			
			if(_currentRowGuidInc==null){
				return;
			}
			
			if(_currentRowGuidInc.equals("")){
				return;
			}
			
			ObjParteServicioIncidencia IncidenciaAuxiliar = null;
			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
		    	if(objIn.RowGuid.equals(_currentRowGuidInc)){
		    		IncidenciaAuxiliar=objIn;
		    		break;
		    	}
		    }
			
			if(IncidenciaAuxiliar==null){
				return;
			}
			
			boolean noFotoIncidencia=true;
			
			// When the incidence's file is in Ficheros, it is shown on the files tab. If
			// NumFichero is 0 or matches no file, a new photo is taken instead.
			if(IncidenciaAuxiliar.NumFichero>0){
				for (ObjParteServicioFichero objPFic : _objParteServicio.Ficheros){
					if(objPFic.NumFichero==IncidenciaAuxiliar.NumFichero){
						_currentNumFl=IncidenciaAuxiliar.NumFichero;
						Spinner spFich = (Spinner) findViewById(R.id.CmbFichero);
						if (spFich != null) {
							if (spFich.getAdapter() != null) {
								final int pos = spFich.getCount();

								for (int i = 0; i < pos; i++) {
									final ObjetoCombo val = (ObjetoCombo) spFich.getAdapter().getItem(i);
				
									if(IncidenciaAuxiliar.NumFichero==val.getId()){
										spFich.setTag(String.valueOf(IncidenciaAuxiliar.NumFichero));
										spFich.setSelection(i);
										noFotoIncidencia=false;
										break;
									}
								}
							}
						}
						
						CargarFichero();

						// Pestaña 5: ficheros
						if (mTabHost != null && mTabHost.getTabWidget().getChildTabViewAt(5).getVisibility()!= View.GONE) {
							mTabHost.setCurrentTab(5);
						}
					
						// The file counts as found even when the spinner has no matching entry, so
						// no new photo is taken.
						noFotoIncidencia=false;
						
						break;
					}
				}
			}else{
				noFotoIncidencia=true;
			}
			
			
			
			if(noFotoIncidencia){
				CapturarFotoIncidencia();
			}else{
				return;
			}
			

		}catch (Exception ex) {
			if(_app != null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.FotoIncidencia.",ex);
		}
	}

    private void CapturarFotoIncidencia() {
        try {
            // No photo is taken for a completed part or when no incident row is selected (null or
            // empty guid).
            if (_ParteServCompl) return;
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            SimpleDateFormat dateFormat_camara = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);

            // Save the Uri of the file (simulate "MediaStore.EXTRA_OUTPUT" parameter)
            String currentDate_camara11 = dateFormat_camara.format(new Date()) + ".jpg";
            _pathBmp = _app.CarpetaCapturas() + "/" + currentDate_camara11;
            Uri tempUri_camara11 = Uri.fromFile(new java.io.File(_pathBmp));

            // INICIA PARA COMPATIBILIDAD CON ANDROID YA EN VERSION 11 (API-30)
            boolean OpenCamera11 = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (getApp().isAppInstalled("net.sourceforge.opencamera")) {
                    // The field records that the Open Camera path was chosen; this method sets it
                    // but never clears it. The local flag below is what selects the intent branch.
                    _OpenCamera11 = true;

                    // SAVE TO: DIRECTORY_DCIM
                    String currentDate_camara = dateFormat_camara.format(new Date()) + ".jpg";
                    _pathBmp11 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + currentDate_camara;
                    tempUri_camara11 = Uri.fromFile(new java.io.File(_pathBmp11));

                    OpenCamera11 = true;
                }
            }
            // FINALIZA PARA COMPATIBILIDAD CON ANDROID YA EN VERSION 11 (API-30)


            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal)){
                // The value 1 asks the camera app to open the front camera; it is only sent when
                // the terminal parameter enables it.
                takePicture.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }

            //INICIA -> HACK PARA SAMSUNG
            if (Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                if (takePicture.getPackage() != null) {
                    if (takePicture.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                        _camaraSamsung = true;
                    }
                } else {
                    if (takePicture.resolveActivity(getPackageManager()) != null) {
                        // No package has been set on the intent yet, so getPackage() returns null
                        // here and it is the resolved default camera activity that gets checked.
                        if (takePicture.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE).
                                indexOf("samsung") >= 0 || takePicture.resolveActivity(getPackageManager()).
                                getPackageName().toLowerCase(Locale.FRANCE).
                                        indexOf("com.sec.android.app.camera") >= 0)
                            _camaraSamsung = true;
                    }
                }
            }
            // _camaraSamsung is only ever set to true, so once a Samsung camera has been detected
            // the app keeps that flag.
            if (_camaraSamsung) {
                getApp().set_CamaraSamsung(_camaraSamsung);
            }
            //FIN -> HACK PARA SAMSUNG

            takePicture.putExtra("return-data", true);

            // Default camera path: quick capture, read/write grants on the URI, and output to the
            // app capture folder.
            if (OpenCamera11 == false) {
                takePicture.putExtra("android.intent.extra.quickCapture", true);
                takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri_camara11);
            } else {
                try {
                    // A refused grant is ignored so that the camera still launches; the explicit
                    // component below does the rest.
                    getApp().grantUriPermission("net.sourceforge.opencamera", tempUri_camara11, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                }
                takePicture.setClassName("net.sourceforge.opencamera", "net.sourceforge.opencamera.MainActivity");
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri_camara11);
            }

            // The result comes back to this activity under request code 1885, so the code checked
            // on return must match it.
            startActivityForResult(takePicture, 1885);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityDetallePartesServicios.CapturarFotoIncidencia.", e);
        }
    }

    private void MostrarDialogoTipoServicioIncidencia() {
        try {
            _diagTipServIncd = new Dialog(this);
            _diagTipServIncd.setCancelable(true);

            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.dialog_tiposervicioincidencia, null);

            dialogView.setBackgroundColor(getResources().getColor(R.color.light_grey));
            // The dialog takes at least 98% of the visible window frame, e.g. 1080 px wide gives a
            // minimum of 1058 px.
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 0.98f));

            _diagTipServIncd.setContentView(dialogView);
            _diagTipServIncd.setTitle(getString(R.string.lb_tipo_servicio_incidencia));

            ImageButton btnCancel = (ImageButton) _diagTipServIncd.findViewById(R.id.btCancelar);
            if (btnCancel != null) {
                // Both buttons clear the dialog and the adapter, so the next opening builds a new
                // adapter from scratch.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_diagTipServIncd != null) {
                            _diagTipServIncd.cancel();
                            _diagTipServIncd = null;
                        }
                        if (_adptTipServIncd != null) {
                            _adptTipServIncd = null;
                        }
                    }
                });
            }

            ImageButton btnSelect = (ImageButton) _diagTipServIncd.findViewById(R.id.btAceptar);
            if (btnSelect != null) {
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_adptTipServIncd != null) {
                            String valor = _adptTipServIncd.valorSeleccionado();
                            if (valor != null) {
                                // Only numeric values are passed on; any other selection just
                                // closes the dialog.
                                if (getApp().isNumeric(valor)) {
                                    TipoServicioIncidenciaServicioSeleccionada(Integer.valueOf(valor));
                                }
                            }
                        }
                        if (_diagTipServIncd != null) {
                            _diagTipServIncd.cancel();
                            _diagTipServIncd = null;
                        }
                        if (_adptTipServIncd != null) {
                            _adptTipServIncd = null;
                        }
                    }
                });
            }

            _tFlt_diagTipServIncd = (EditText) _diagTipServIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipServIncd != null) {
                _tFlt_diagTipServIncd.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    }

                    public void afterTextChanged(Editable arg0) {
                        if (_adptTipServIncd != null && _tFlt_diagTipServIncd != null) {
                            _adptTipServIncd.FiltrarDataTable(_tFlt_diagTipServIncd.getText().toString());
                        }
                    }
                });
            }

            // The grid is loaded after _diagTipServIncd is assigned, because the loader returns
            // early while it is null.
            CargarGridDialgoTiposServiciosIncidencias();

            _diagTipServIncd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoTipoServicioIncidencia.", e);
        }
    }

    private void TipoServicioIncidenciaServicioSeleccionada(int tSerInc) {
        // Codes of zero or below are ignored, so a non-positive value never replaces the current
        // service type.
        if (tSerInc <= 0) return;

        try {
            _currentTipoServicioInc = tSerInc;
            // The incident-type group depends on the service type, so it is reloaded before the
            // incident grid is rebuilt below.
            _currentGrupoTiposIncidencias = getApp().dbFunc().grupoTiposIncidencias_TipoServicio(_currentTipoServicioInc);

            Button _bt = (Button) findViewById(R.id.BtTipoServicioInc);
            if (_bt != null) {
                if (_currentTipoServicioInc > 0) {
                    _bt.setTag(String.valueOf(_currentTipoServicioInc));
                    _bt.setText(getApp().dbFunc().texto_TipoServicio(_currentTipoServicioInc));
                }
            }

            // The real-units field is hidden only when the chosen type matches the service type of
            // the selected parts.
            if (_currentTipoServicioInc == _tipoServicioPartes){
                EditText edIncUnReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
                if (edIncUnReal != null){
                    edIncUnReal.setVisibility(View.GONE);
                }
            } else {
                EditText edIncUnReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
                if (edIncUnReal != null){
                    edIncUnReal.setVisibility(View.VISIBLE);
                }
            }

            // A new service type invalidates the previous incident type, so the button goes back
            // to tag "0" and the prompt text.
            _bt = (Button) findViewById(R.id.BtTipoInc);
            if (_bt != null) {
                _bt.setTag("0");
                _bt.setText("Seleccionar Tipo Incidencia");
            }

            CargarGridDialgoTiposIncidencias();
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.TipoServicioIncidenciaServicioSeleccionada.", e);
            }
        }
    }

    private void CargarGridDialgoTiposServiciosIncidencias() {
        try {
            if (_diagTipServIncd == null) return;

            // -1 marks the grid size as not yet read, so the parameter is loaded once and then
            // cached.
            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }

            String sql = "";

            // size() is only reached when _MostrarParteServicioAmpliado is true, so
            // partesServiciosSeleccionados must be assigned before that flag is set. When neither
            // branch matches, sql stays empty and is passed to the adapter as is.
            if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() == 1){
                // ALGORITMO PARA PARTE DE SERVICIO SIMPLE (UNICO)
                sql = " SELECT T.CodigoInterno, T.Codigo, T.Descripcion FROM ( ";

                // INICIO TIPOS DE SERVICIOS INTERVINIENTES EN EL PARTE...
                sql = sql + " SELECT TS.CodigoInterno, 0 AS Orden, TS.Codigo, TS.Descripcion " +
                        (_objParteServicio.idInterno > 0 ?
                                " FROM PDA_Partes_Servicios AS PS " :
                                " FROM Partes_Servicios_Pendientes AS PS ");
                sql = sql + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio " +
                        " WHERE PS.Serie = '" + _objParteServicio.Serie + "' " +
                        "AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                // The second half adds the service types of pending services that share the part's
                // Serie and Numero.
                sql = sql + " UNION " +
                        " SELECT TS.CodigoInterno, 1 AS Orden, TS.Codigo, TS.Descripcion ";
                sql = sql + (_objParteServicio.idInterno > 0 ?
                        " FROM PDA_Partes_Servicios AS PS " :
                        " FROM Partes_Servicios_Pendientes AS PS ");
                sql = sql + " INNER JOIN Servicios_Pendientes S ON S.Serie = PS.Serie " +
                        "AND S.Numero = PS.Numero " +
                        " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio " +
                        " WHERE PS.Serie = '" + _objParteServicio.Serie + "' " +
                        "AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                // COMO HEMOS REALIZADO EL FILTRO POR CODIGO DE PARTE NO HACE FALTA RESOLVER MAS POR ID INTERNO
                sql = sql + " ) T ";
                // ORDER BY positions refer to the outer select list, so rows sort by Codigo and
                // then Descripcion; the Orden column only exists inside the union.
                sql = sql + " ORDER BY 2 ASC, 3 ASC ";
            } else if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() > 1 && _tipoServicioPartes > 0){
                // VARIOS PARTES SELECCIONADOS
                sql = (_objParteServicio.idInterno > 0 ?
                        " SELECT DISTINCT TS.CodigoInterno, TS.Codigo, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion " +
                                " FROM PDA_Partes_Servicios AS PS " :
                        " SELECT DISTINCT TS.CodigoInterno, TS.Codigo, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion " +
                                " FROM Partes_Servicios_Pendientes AS PS ");
                sql = sql + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio ";
                sql = sql + " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
                sql = sql + " ORDER BY ( TS.Codigo || ' - ' || TS.Descripcion ) ASC ";
            }


            TableFixHeaders table = (TableFixHeaders) _diagTipServIncd.findViewById(R.id.table_fix);
            if (table == null) return;

            // A new adapter is built only after the dialog buttons have set it back to null;
            // otherwise the current one is reused with the new SQL.
            if (_adptTipServIncd == null) {
                _adptTipServIncd = new MyAdapterTable(this, this, sql, "0;1;2", _GridSize,
                        this.getClass().getSimpleName() +
                                "_" + new Object() {
                        }.getClass().getEnclosingMethod().getName());
                _adptTipServIncd.setColorDefectoPar(R.color.white);
                _adptTipServIncd.setColorDefectoImpar(R.color.white);
                // Column 0 (CodigoInterno) is the value returned by valorSeleccionado, which the
                // accept button parses as an integer.
                _adptTipServIncd.SetnColValor(0);
                _adptTipServIncd.SetEscalaRowHeight(1.4);
            } else {
                _adptTipServIncd.ActualizarSql(sql);
                _adptTipServIncd.SetColWidth("0;1;2");
            }

            table.setAdapter(_adptTipServIncd);
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoTiposServiciosIncidencias.", e);
            }
        }
    }

    private void MostrarDialogoTipoIncidencia() {
        try {
            _diagTipIncd = new Dialog(this);
            _diagTipIncd.setCancelable(true);
            // Each opening clears the group filter, so the incident list starts unfiltered.
            _fltGrupIncd = "";

            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.dialog_tipoincidencia, null);

            dialogView.setBackgroundColor(getResources().getColor(R.color.light_grey));
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 0.98f));

            _diagTipIncd.setContentView(dialogView);
            _diagTipIncd.setTitle(getString(R.string.lb_tipo_incidencia));


            ImageButton btnCancel = (ImageButton) _diagTipIncd.findViewById(R.id.btCancelar);
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_diagTipIncd != null) {
                            _diagTipIncd.cancel();
                            _diagTipIncd = null;
                        }
                        if (_adptTipIncd != null) {
                            _adptTipIncd = null;
                        }
                    }
                });
            }

            ImageButton btnSelect = (ImageButton) _diagTipIncd.findViewById(R.id.btAceptar);
            if (btnSelect != null) {
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_adptTipIncd != null) {
                            String valor = _adptTipIncd.valorSeleccionado();
                            if (valor != null) {
                                if (getApp().isNumeric(valor)) {
                                    TipoIncidenciaServicioSeleccionada(Integer.valueOf(valor));
                                }
                            }
                        }
                        if (_diagTipIncd != null) {
                            _diagTipIncd.cancel();
                            _diagTipIncd = null;
                        }
                        if (_adptTipIncd != null) {
                            _adptTipIncd = null;
                        }
                    }
                });
            }

            Button btnGroup = (Button) _diagTipIncd.findViewById(R.id.btGrupo);
            if (btnGroup != null) {

                String sqlCompr;
                // With a group set, the count comes from the group's incidents; otherwise from the
                // incidents of the current service type. Only rows with a non-empty
                // GrupoIncidencia are counted.
                if (_currentGrupoTiposIncidencias > 0) {
                    sqlCompr = " SELECT COUNT(*) FROM GruposTiposIncidencias_Incidencias WHERE GrupoIncidencia <> '' AND CodigoGrupo = " + String.valueOf(_currentGrupoTiposIncidencias);
                } else {
                    sqlCompr = " SELECT COUNT(*) FROM TiposServicios_Incidencias WHERE GrupoIncidencia <> '' AND CodigoTipoServicio = " + String.valueOf(_currentTipoServicioInc);
                }

                int grupoIncidencias = getApp().dbHelp().ExecuteScalar_Int(sqlCompr);

                if (grupoIncidencias > 0) {
                    btnGroup.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            MostrarDialogoGrupoIncidencia();
                        }
                    });
                } else {
                    // With no grouped incidents the group button is hidden and never opens the
                    // group dialog.
                    btnGroup.setVisibility(View.GONE);
                }
            }

            _tFlt_diagTipIncd = (EditText) _diagTipIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipIncd != null) {
                _tFlt_diagTipIncd.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    }

                    public void afterTextChanged(Editable arg0) {
                        if (_adptTipIncd != null && _tFlt_diagTipIncd != null) {
                            _adptTipIncd.FiltrarDataTable(_tFlt_diagTipIncd.getText().toString());
                        }
                    }
                });
            }

            CargarGridDialgoTiposIncidencias();

            _diagTipIncd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoTipoIncidencia.", e);
        }
    }

    private void MostrarDialogoGrupoIncidencia() {
        try {
            _diagGrupIncd = new Dialog(this);
            _diagGrupIncd.setCancelable(true);

            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.dialog_tabla, null);

            dialogView.setBackgroundColor(getResources().getColor(R.color.light_grey));

            // The group dialog uses 95% of the visible frame, slightly smaller than the 98% of the
            // dialog it opens from.
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.95f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 0.95f));

            _diagGrupIncd.setContentView(dialogView);
            _diagGrupIncd.setTitle(getString(R.string.lb_grupo_incidencia));

            ImageButton btnCancel = (ImageButton) _diagGrupIncd.findViewById(R.id.btCancelar);
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_diagGrupIncd != null) {
                            _diagGrupIncd.cancel();
                            _diagGrupIncd = null;
                        }
                        if (_adptGrupIncd != null) {
                            _adptGrupIncd = null;
                        }
                    }
                });
            }

            ImageButton btnSelect = (ImageButton) _diagGrupIncd.findViewById(R.id.btAceptar);
            if (btnSelect != null) {
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_adptGrupIncd != null) {
                            String valor = _adptGrupIncd.valorSeleccionado();
                            if (valor != null) {
                                // The selected group is stored without a numeric check and must be
                                // set before the incident grid is reloaded below, since it filters
                                // that grid.
                                _fltGrupIncd = valor;

                                ComprobarBtGrupoIncidencia();
                                CargarGridDialgoTiposIncidencias();
                            }
                        }
                        if (_diagGrupIncd != null) {
                            _diagGrupIncd.cancel();
                            _diagGrupIncd = null;
                        }
                        if (_adptGrupIncd != null) {
                            _adptGrupIncd = null;
                        }
                    }
                });
            }

            _tFlt_diagGrupIncd = (EditText) _diagGrupIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagGrupIncd != null) {
                _tFlt_diagGrupIncd.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    }

                    public void afterTextChanged(Editable arg0) {
                        if (_adptGrupIncd != null && _tFlt_diagGrupIncd != null) {
                            _adptGrupIncd.FiltrarDataTable(_tFlt_diagGrupIncd.getText().toString());
                        }
                    }
                });
            }

            CargarGridDialgoGruposIncidencias();

            _diagGrupIncd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoGrupoIncidencia.", e);
        }
    }

	private void CargarGridDialgoTiposIncidencias()
	{
		try
		{
			if (_diagTipIncd==null)
				return;
			// _GridSize starts at -1 and is read from the parameter table once, on first use.
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			String lSql = "";
			// A positive incident group selects the group's incident list; otherwise the list for
			// the service type is used.
			if (_currentGrupoTiposIncidencias>0) {
				lSql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
						" FROM GruposTiposIncidencias_Incidencias AS I " +
						" LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
						" WHERE I.CodigoGrupo = " + String.valueOf(_currentGrupoTiposIncidencias);
				// _fltGrupIncd must not be null. A non-empty value filters by code prefix, with
				// quotes doubled for SQL.
				if (!_fltGrupIncd.equals(""))
					lSql += " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd.replace("'", "''") + "%' ";
				lSql += " ORDER BY I.Orden, I.Incidencia ";

			} else {
				lSql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
						" FROM TiposServicios_Incidencias AS I " +
						" LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
						" WHERE I.CodigoTipoServicio = " + String.valueOf(_currentTipoServicioInc);
				if (!_fltGrupIncd.equals(""))
					lSql += " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd.replace("'", "''") + "%' ";
				lSql += " ORDER BY I.Orden, I.Incidencia ";
			}

			TableFixHeaders table_fix = (TableFixHeaders) _diagTipIncd.findViewById(R.id.table_fix);
			if (table_fix==null)
				return;

			if (_adptTipIncd==null) {
				// Width 0 hides CodigoInterno, and SetnColValor(0) makes that hidden column the
				// selected value. The last argument is the class name plus this method's name.
				_adptTipIncd = new MyAdapterTable(this
						, this
						, lSql
						, "0;0.8;2.0;1.8"
						, _GridSize
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptTipIncd.setColorDefectoPar(R.color.white);
				_adptTipIncd.setColorDefectoImpar(R.color.white);
				
				_adptTipIncd.SetnColValor(0);
				_adptTipIncd.SetEscalaRowHeight(1.4);
			} else {
				// The existing adapter is reused; widths are set again alongside the new SQL.
				_adptTipIncd.ActualizarSql(lSql);
				_adptTipIncd.SetColWidth("0;0.8;2.0;1.8");
			}

			table_fix.setAdapter(_adptTipIncd);
		}
		catch (Exception ex)
		{
			if (_app!=null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoTiposIncidencias.", ex);
		}
	}

	private void CargarGridDialgoGruposIncidencias()
	{
		try
		{
			if (_diagGrupIncd==null)
				return;
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			String lSql = "";
			if (_currentGrupoTiposIncidencias>0) {
				lSql = " SELECT G.Codigo, G.Descripcion " +
						" FROM GruposIncidencias AS G " +
						" WHERE G.Codigo IN (" +
						" SELECT GrupoIncidencia" +
						" FROM GruposTiposIncidencias_Incidencias " +
						" WHERE CodigoGrupo = " + String.valueOf(_currentGrupoTiposIncidencias) + " ) ";
				lSql += " ORDER BY G.Codigo ";

			} else {
				lSql = " SELECT G.Codigo, G.Descripcion " +
						" FROM GruposIncidencias AS G " +
						" WHERE G.Codigo IN (" +
						" SELECT GrupoIncidencia" +
						" FROM TiposServicios_Incidencias " +
						" WHERE CodigoTipoServicio = " + String.valueOf(_currentTipoServicioInc) + " ) ";
				lSql += " ORDER BY G.Codigo ";
			}

			TableFixHeaders table_fix = (TableFixHeaders) _diagGrupIncd.findViewById(R.id.table_fix);
			if (table_fix==null)
				return;

			if (_adptGrupIncd==null) {
				_adptGrupIncd = new MyAdapterTable(this
						, this
						, lSql
						, "1;2.4"
						, _GridSize
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptGrupIncd.setColorDefectoPar(R.color.white);
				_adptGrupIncd.setColorDefectoImpar(R.color.white);
				
				_adptGrupIncd.SetnColValor(0);
			} else {
				_adptGrupIncd.ActualizarSql(lSql);
				_adptGrupIncd.SetColWidth("1;2.4");
			}

			table_fix.setAdapter(_adptGrupIncd);
		}
		catch (Exception ex)
		{
			if (_app!=null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoGruposIncidencias.", ex);
		}
	}

	private void ComprobarBtGrupoIncidencia()
	{
		try
		{
			if (_diagTipIncd==null)
				return;
			Button btGrupo = (Button) _diagTipIncd.findViewById(R.id.btGrupo);
			if (btGrupo==null)
				return;

			// An empty filter restores the default label. If no description is found, the button
			// keeps its previous text.
			if (_fltGrupIncd.equals(""))
			{
				btGrupo.setText(getString(R.string.lb_grupo_incidencias));
			}
			else
			{
				String lSql = " SELECT Descripcion FROM GruposIncidencias WHERE Codigo = '"+_fltGrupIncd.replace("'", "''")+"' ";
				String vDescr = getApp().dbHelp().ExecuteScalar_String(lSql);
				if (vDescr!=null)
                    btGrupo.setText(vDescr);
            }
		}
		catch (Exception ex)
		{
			if (_app!=null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.ComprobarBtGrupoIncidencia.", ex);
		}
	}

	private void TipoIncidenciaServicioSeleccionada(int tipoIncidencia)
	{
		try
		{
			// Non-positive ids are ignored, and the current selection is kept.
			if (tipoIncidencia<=0)
				return;
            _currentTipInc = tipoIncidencia;
			Button vBtTipoInc = (Button) findViewById(R.id.BtTipoInc);
			if (vBtTipoInc!=null) {
                if (_currentTipInc > 0) {
                    // The tag holds the incident id as text.
                    vBtTipoInc.setTag(String.valueOf(_currentTipInc));
                    vBtTipoInc.setText(getApp().dbFunc().texto_IncidenciaServicio(_currentTipoServicioInc, _currentTipInc, _currentGrupoTiposIncidencias));
                }
            }
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ServicioModActivity.TipoIncidenciaServicioSeleccionada.", ex);}
	}

	
	private void CargarGridMaterialesUtilizados()
	{
		try
		{
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

			TableFixHeaders vTableFix = (TableFixHeaders) findViewById(R.id.gridMaterialesUtilizados);
			if (vTableFix==null)
				return;
			vTableFix.setVisibility(View.VISIBLE);

			String vSql = "";
			// The grid source is one literal SELECT per non-withdrawn material, joined with UNION.
			// UNION drops identical rows, so two equal materials show as a single row. If there
			// are no materials, the SQL is an empty string.
			for (ObjParteServicioMaterial vMat : ListadoMateriales(_objParteServicio)) {
				if (!vMat.Retirado)
					vSql += (vSql.equals("") ? "":" UNION ") + " SELECT " +
							" " + String.valueOf(vMat.CodigoInternoProducto) + " AS CodigoInternoProducto, " +
							" '" + vMat.CodigoProducto.replace("'", "''") + "' AS Cod, " +
							" '" + vMat.Producto.replace("'", "''") + "' AS Producto, " +
							" " + String.valueOf(vMat.Unidades) + " AS Unidades, " +
							" " + String.valueOf(vMat.UnidadesUsadas) + " AS Usadas ";
			}

			if (_adptMaterialesUtilizados ==null) {
				_adptMaterialesUtilizados = new MyAdapterTable(this
						, this
						, vSql
						, "0;1;2;0.8;0.8"
						, _GridSize
						, false
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptMaterialesUtilizados.setColorDefectoPar(R.color.white);
				_adptMaterialesUtilizados.setColorDefectoImpar(R.color.white);
				
				_adptMaterialesUtilizados.SetnColValor(0);
				_adptMaterialesUtilizados.Add_ValorSeleccionadoListener(valMaterialUtilizadoSelect);
			} else {
				_adptMaterialesUtilizados.ActualizarSql(vSql);
				_adptMaterialesUtilizados.SetColWidth("0;1;2;0.8;0.8");
			}

			vTableFix.setAdapter(_adptMaterialesUtilizados);
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridMaterialesUtilizados.", ex);}
	}

	private void MaterialUtilizadoSeleccionado(String prodcod)
	{
		try
		{
			// Fields are cleared first, so a null or non-numeric code leaves the panel empty.
			LimpiarDatosMaterialUtilizado();

			if (prodcod==null) return;
			if (!getApp().isNumeric(prodcod))
				return;

			int vIdProd = Integer.valueOf(prodcod);
			_currentCodigoProductoMaterialUtilizado = vIdProd;

			TextView vTxtMaterialUtilizadoDescripcion = (TextView) findViewById(R.id.txtMaterialUtilizadoDescripcion);
			if (vTxtMaterialUtilizadoDescripcion!=null)
				vTxtMaterialUtilizadoDescripcion.setText(getApp().dbFunc().texto_Producto(vIdProd));

			// The first field sums Unidades over non-withdrawn materials of this product. For
			// example, 2 and 3 show as "5.0". The second field sums Cantidad over local product
			// lines.
			Double vSumCant = 0.0;
			for (ObjParteServicioMaterial vMat : ListadoMateriales(_objParteServicio)) {
				if (!vMat.Retirado)
					if (vMat.CodigoInternoProducto == vIdProd)
						vSumCant += vMat.Unidades;
			}

			EditText vTxtUnidadesNoTocar = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidades);
			if (vTxtUnidadesNoTocar!=null)
				vTxtUnidadesNoTocar.setText(String.valueOf(vSumCant));

			vSumCant = 0.0;
			for (ObjParteServicioProducto vMat : _objParteServicio.Productos) {
				if (vMat.CodigoProducto == vIdProd)
					if (!vMat.Retirado)
						if (vMat.RowIdServicio.length()==0)
							vSumCant += vMat.Cantidad;
			}

			EditText vTxtUnidadesUsadas = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
			if (vTxtUnidadesUsadas!=null)
				vTxtUnidadesUsadas.setText(String.valueOf(vSumCant));

			ImageButton vImgButLoteNumSerie = (ImageButton) findViewById(R.id.btMaterialUtilizadoLotesNumerosSerie);
			if (vImgButLoteNumSerie!=null) {
				// The lots and serial numbers button is shown only for products tracked by lot or
				// by serial number.
				if (getApp().dbFunc().Producto_ConLote(_currentCodigoProductoMaterialUtilizado) || getApp().dbFunc().Producto_ConNumeroSerie(_currentCodigoProductoMaterialUtilizado)) {
					vImgButLoteNumSerie.setEnabled(true);
					vImgButLoteNumSerie.setVisibility(View.VISIBLE);
				} else {
					vImgButLoteNumSerie.setEnabled(false);
					vImgButLoteNumSerie.setVisibility(View.GONE);
				}
			}

		}
		catch(Exception ex) { getApp().Log().LogError("Error ActivityDetallePartesServicios.MaterialUtilizadoSeleccionado.", ex); }
	}

	private void LimpiarDatosMaterialUtilizado()
	{
		try
		{
			// Resetting to 0 makes the save and lots actions return early until a product is
			// chosen again.
			_currentCodigoProductoMaterialUtilizado = 0;

			TextView vTxtMaterialUtilizadoDescripcion = (TextView) findViewById(R.id.txtMaterialUtilizadoDescripcion);
			if (vTxtMaterialUtilizadoDescripcion!=null)
				vTxtMaterialUtilizadoDescripcion.setText("");

			EditText vTxtUnidadesNoTocar = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidades);
			if (vTxtUnidadesNoTocar!=null)
				vTxtUnidadesNoTocar.setText("");

			EditText vTxtUnidadesUsadas = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
			if (vTxtUnidadesUsadas!=null)
				vTxtUnidadesUsadas.setText("");
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.LimpiarDatosMaterialUtilizado.", ex);}
	}

    private boolean GuardarMaterialUtilizado()
    {
        return GuardarMaterialUtilizado(false);
    }
    /**
     * With soloValidar true, only the checks run and nothing is written back to the line. If no
     * matching line exists, a new one is still added to Productos before that check.
     */
    private boolean GuardarMaterialUtilizado(boolean soloValidar)
    {
        try
        {
            // A global incident blocks both saving and validation. It is checked before anything
            // else, and the user gets a message.
            if (existeIncidenciaGlobal(_objParteServicio))
            {
                getApp().MostrarMensajeEmergente(this, R.string.msg_cancelado_no_se_puede_guardar_al_existir_incidencia_global);
                return false;
            }

            // With no product selected, this returns false silently, so the lots screen also does
            // not open.
            if (_currentCodigoProductoMaterialUtilizado<=0)
                return false;

            Double vUnidades = 0.0;

            EditText vTxtUnidades = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
			// Text that is not numeric leaves the amount at 0.0.
			if (vTxtUnidades!=null)
            {
                String vVal = vTxtUnidades.getText().toString();
				if (getApp().isNumeric(vVal))
					vUnidades = Double.valueOf(vVal);
            }

			// Math.floor rounds down, so 2.7 becomes 2.0 and -0.5 becomes -1.0.
			if (_Term_UnidadesSinDecimales)
				vUnidades = Math.floor(vUnidades);

            ObjParteServicioProducto vProd = null;
            // There is no break, so if several local lines match, the last one wins.
            for (ObjParteServicioProducto lProd : _objParteServicio.Productos)
            {
                if (lProd.CodigoProducto == _currentCodigoProductoMaterialUtilizado)
                    if (!lProd.Retirado)
                        if (lProd.RowIdServicio.length()==0)
                            vProd = lProd;
            }

            // A newly created line skips the unit checks below. An empty RowIdServicio marks it as
            // a local line, which is what every lookup in this class matches on.
            if (vProd==null) {
                vProd = new ObjParteServicioProducto();
                vProd.IdParteServicio = _objParteServicio.idInterno;
                vProd.NumLinea = _objParteServicio.SiguienteNumeroProducto();
                vProd.RowGuid = UUID.randomUUID().toString();
                vProd.CodigoProducto = _currentCodigoProductoMaterialUtilizado;
                vProd.Descripcion = getApp().dbFunc().texto_Producto(vProd.CodigoProducto);
                vProd.RowIdServicio = "";
                vProd.Retirado = false;

                _objParteServicio.Productos.add(vProd);
            } else {
                boolean vConsumible = getApp().dbFunc().producto_EsConsumible(vProd.CodigoProducto);
                // Consumable lines and lines flagged UnidadesCero only reject negative amounts.
                // Other lines must match CantidadSugerida unless NoCheckUnidades is set. For
                // example, with CantidadSugerida 3, the value 2 or 4 is rejected and 3 is
                // accepted. With CantidadSugerida 0, any value from 0 up is accepted.
                if (vProd.UnidadesCero || vConsumible) {
                    if (vUnidades<0) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades negativas.");
                        return false;
                    }
                } else if (!vProd.NoCheckUnidades) {
                    if (vUnidades<vProd.CantidadSugerida) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades, inferiores a las hechas; y no ser consumible. Cree una incidencia para reducir unidades.");
                        return false;
                    } else if (vUnidades> vProd.CantidadSugerida && vProd.CantidadSugerida>0) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades, superiores a las hechas; y no ser consumible.");
                        return false;
                    }
                }
            }

            if (!soloValidar) {

                vProd.Cantidad = new Double(vUnidades);
                vProd.ModificadoUsuario = true;

                //-- Borramos uno a uno los productos que ya no esten en los datos de mantenimiento
                ArrayList<ObjParteServicioMaterial> vListMat = ListadoMateriales(_objParteServicio);
                // Lines to drop are collected first and removed afterwards, because removing from
                // Productos while iterating over it would throw a ConcurrentModificationException.
                List<ObjParteServicioProducto> vListPost = new ArrayList<ObjParteServicioProducto>();
                for (ObjParteServicioProducto vProdSer : _objParteServicio.Productos) {
                    if (!vProdSer.Retirado)
                        if (vProdSer.RowIdServicio.length()==0) {
                            // A local line survives only if some material with the same product
                            // code, the same Retirado flag (here always false) and an empty
                            // RowIdServicio still exists.
                            int vBorr = 1;
                            for (ObjParteServicioMaterial vMat : vListMat) {
                                if (vProdSer.CodigoProducto == vMat.CodigoInternoProducto)
                                    if (vProdSer.Retirado == vMat.Retirado)
                                        if (vMat.RowIdServicio.length() == 0) vBorr = 0;
                            }
                            if (vBorr == 1)
                                vListPost.add(vProdSer);
                        }
                }
                for (ObjParteServicioProducto vListPost1 : vListPost) {
                    // Dropped lines are moved to ProductosBorrados rather than simply discarded.
                    _objParteServicio.ProductosBorrados.add(vListPost1);
                    _objParteServicio.Productos.remove(vListPost1);
                }

                getApp().myToastShort("Guardado");
                ocultarTeclado(this);

                // The panel is cleared before the grid reloads, so no stale product stays
                // selected.
                LimpiarDatosMaterialUtilizado();
                CargarGridMaterialesUtilizados();
            }
        }
        catch(Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarMaterialUtilizado.", ex);
        }
        return true;
    }

	private void MostrarMaterialUtilizadoLotesNumerosSerie()
	{
        try
        {
            if (_currentCodigoProductoMaterialUtilizado <= 0)
                return;

            //--Si no esta completado, validamos las unidades que hay en el textBox
            if (!_ParteServCompl)
            {
                if (!GuardarMaterialUtilizado(true))
                    return;
            }

            Double vUnidades = 0.0;
            EditText vTxtUnidades = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
            if (vTxtUnidades!=null)
            {
                String vVal = vTxtUnidades.getText().toString();
                if (getApp().isNumeric(vVal))
                    vUnidades = Double.valueOf(vVal);
            }

            Intent vIntent = new Intent(this, ActivityLotesNumerosSerie.class);
            // Unidades is read again from the raw text field, so the floor applied when saving is
            // not applied to this value.
            vIntent.putExtra("CodigoProducto", _currentCodigoProductoMaterialUtilizado);
            vIntent.putExtra("Unidades", vUnidades);
            vIntent.putExtra("Completado", _ParteServCompl);

            ArrayList<String> vLotesNumeros = new ArrayList<String>();
            for (ObjParteServicioProducto vProd: _objParteServicio.Productos)
            {
                if (vProd.CodigoProducto == _currentCodigoProductoMaterialUtilizado)
                    if (!vProd.Retirado)
                        if (vProd.RowIdServicio.length()==0)
                for (ObjParteServicioProductoLoteNumeroSerie vLoteNum : vProd.LotesNumerosSerie)
                {
                    // Each entry is "Id;Lote;NumeroSerie;Cantidad", for example "5;L1;;2.0". Null
                    // fields are written as the text "null".
                    vLotesNumeros.add(
                            String.valueOf(vLoteNum.Id)
                                    + ";" + vLoteNum.Lote
                                    + ";" + vLoteNum.NumeroSerie
                                    + ";" + vLoteNum.Cantidad
                    );
                }
            }
            vIntent.putStringArrayListExtra("LotesNumerosSerie", vLotesNumeros);

            // The result of the lots screen comes back with request code 2501.
            startActivityForResult(vIntent, 2501);
        }
        catch(Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarMaterialUtilizadoLotesNumerosSerie.", ex);
        }
    }

    private void CargarGridMaterialesRetirados()
	{
		try
		{
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

			TableFixHeaders vTableFix = (TableFixHeaders) findViewById(R.id.gridMaterialesRetirados);
			if (vTableFix==null)
				return;
			vTableFix.setVisibility(View.VISIBLE);

			String vSql = "";
			for (ObjParteServicioMaterial vMat : ListadoMateriales(_objParteServicio)) {
				// Same construction as the used-materials grid, but only for withdrawn materials.
				if (vMat.Retirado)
					vSql += (vSql.equals("") ? "":" UNION ") + " SELECT " +
							" " + String.valueOf(vMat.CodigoInternoProducto) + " AS CodigoInternoProducto, " +
							" '" + vMat.CodigoProducto.replace("'", "''") + "' AS Cod, " +
							" '" + vMat.Producto.replace("'", "''") + "' AS Producto, " +
							" " + String.valueOf(vMat.Unidades) + " AS Unidades, " +
							" " + String.valueOf(vMat.UnidadesUsadas) + " AS Usadas ";
			}

			if (_adptMaterialesRetirados ==null) {
				_adptMaterialesRetirados = new MyAdapterTable(this
						, this
						, vSql
						, "0;1;2;0.8;0.8"
						, _GridSize
						, false
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptMaterialesRetirados.setColorDefectoPar(R.color.white);
				_adptMaterialesRetirados.setColorDefectoImpar(R.color.white);
				
				_adptMaterialesRetirados.SetnColValor(0);
				_adptMaterialesRetirados.Add_ValorSeleccionadoListener(valMaterialRetiradoSelect);
			} else {
				_adptMaterialesRetirados.ActualizarSql(vSql);
				_adptMaterialesRetirados.SetColWidth("0;1;2;0.8;0.8");
			}

			vTableFix.setAdapter(_adptMaterialesRetirados);
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridMaterialesRetirados.", ex);}
	}

    private void MaterialRetiradoSeleccionado(String codigoProducto)
    {
        try {
            // Cleared first, so any early return leaves empty fields and the code at 0.
            LimpiarDatosMaterialRetirado();
            if (codigoProducto == null) { return; }
            if (!getApp().isNumeric(codigoProducto)) { return; }
            int _codigoProducto = Integer.valueOf(codigoProducto);
            _currentCodigoProductoMaterialRetirado = _codigoProducto;
            Double unidades = 0.0;

            TextView editText = (TextView) findViewById(R.id.txtMaterialRetiradoDescripcion);
            if (editText != null) { editText.setText(getApp().dbFunc().texto_Producto(_codigoProducto)); }

            // Total retired units recorded in the material list for this product.
            for (ObjParteServicioMaterial objMaterial : ListadoMateriales(_objParteServicio)) {
                if (!objMaterial.Retirado) { continue; }
                if (objMaterial.CodigoInternoProducto == _codigoProducto) {
                    unidades += objMaterial.Unidades;
                }
            }
            EditText editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidades);
            if (editTextu != null) { editTextu.setText(String.valueOf(unidades)); }
            Double unidadesUsadas = 0.0;

            // Sums retired product lines for this code that are not tied to a task (empty
            // RowIdServicio).
            for (ObjParteServicioProducto producto : _objParteServicio.Productos) {
                if (!(producto.CodigoProducto == _codigoProducto)) { continue; }
                if (!producto.Retirado) { continue; }
                if (!(producto.RowIdServicio.length()==0)) { continue; }
                unidadesUsadas += producto.Cantidad;
            }
            editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editTextu != null) { editTextu.setText(String.valueOf(unidadesUsadas)); }

            ImageButton imageButton = (ImageButton) findViewById(R.id.btMaterialRetiradoLotesNumerosSerie);
            if (imageButton == null) { return; }

            // The lots/serial numbers button is shown only for products tracked by lot or serial
            // number.
            if ( (getApp().dbFunc().Producto_ConLote(_currentCodigoProductoMaterialRetirado))    ||
                    (getApp().dbFunc().Producto_ConNumeroSerie(_currentCodigoProductoMaterialRetirado)) ) {
                imageButton.setEnabled(true);
                imageButton.setVisibility(View.VISIBLE);
            }
            else {
                imageButton.setEnabled(false);
                imageButton.setVisibility(View.GONE);
            }
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.MaterialRetiradoSeleccionado.", e); }
    }

    private void LimpiarDatosMaterialRetirado() {
        try {
            // 0 means nothing is selected; the save and lots actions refuse codes <= 0.
            _currentCodigoProductoMaterialRetirado = 0;

            TextView textView = (TextView) findViewById(R.id.txtMaterialRetiradoDescripcion);
            if (textView != null) { textView.setText(""); }

            EditText editText= (EditText) findViewById(R.id.txtMaterialRetiradoUnidades);
            if (editText != null) { editText.setText(""); }

            editText = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editText != null) { editText.setText(""); }
        } catch (Exception e) { if (_app != null) { _app.Log().LogError("Error ActivityDetallePartesServicios.LimpiarDatosMaterialRetirado.", e); } }
    }

    private boolean GuardarMaterialRetirado() {
        return GuardarMaterialRetirado(false);
    }
    private boolean GuardarMaterialRetirado(boolean SoloComprobarUnidades) {
        try {
            // Nothing is saved while the report has a global incident.
            if (existeIncidenciaGlobal(_objParteServicio)) {
                getApp().MostrarMensajeEmergente(this, R.string.msg_cancelado_no_se_puede_guardar_al_existir_incidencia_global);
                return false;
            }

            if (_currentCodigoProductoMaterialRetirado <= 0) { return false; }

            Double unidadesUsadas = 0.0;

            EditText editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editTextu != null) {
                String sUnidades = editTextu.getText().toString();
                if (getApp().isNumeric(sUnidades)) { unidadesUsadas = Double.valueOf(sUnidades); }
            }
            // With integer-only units, the value is floored. For example, 2.7 becomes 2.0, and
            // -2.3 becomes -3.0, not -2.0.
            if (_Term_UnidadesSinDecimales) { unidadesUsadas = Math.floor(unidadesUsadas); }

            // Buscamos el material con el mismo código de producto, no esté asociado a una tarea y esté
            //  marcado como retirado
            ObjParteServicioProducto producto = null;
            // No break, so if several lines match, the last one wins.
            for (ObjParteServicioProducto _producto : _objParteServicio.Productos) {
                if (!(_producto.CodigoProducto == _currentCodigoProductoMaterialRetirado)) { continue; }
                if (!_producto.Retirado) { continue; }
                if (!(_producto.RowIdServicio.length() == 0)) { continue; }
                producto = _producto;
            }

            // Si no lo hemos encontrado, creamos un nuevo objeto
            if (producto == null) {
                producto = new ObjParteServicioProducto();
                producto.IdParteServicio = _objParteServicio.idInterno;
                // A new line gets the next line number and a fresh GUID.
                producto.NumLinea = _objParteServicio.SiguienteNumeroProducto();
                producto.RowGuid = UUID.randomUUID().toString();
                producto.CodigoProducto = _currentCodigoProductoMaterialRetirado;
                producto.Descripcion = getApp().dbFunc().texto_Producto(producto.CodigoProducto);
                producto.RowIdServicio = "";
                producto.Retirado = true;
                _objParteServicio.Productos.add(producto);
            }
            // En caso de que exista y las unidades no sean negativas, mostramos mensaje de cancelado y salimos
            else {
                // An existing retired line can only be changed by a negative quantity; zero or
                // positive units cancel the save. A new line accepts any value.
                if (unidadesUsadas >= 0) {
                    getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades positivas.");
                    return false;
                }
            }

            // In check-only mode, the method stops after validating the units.
            if (!SoloComprobarUnidades) {
                producto.Cantidad = new Double(unidadesUsadas);
                producto.ModificadoUsuario = true;

                // Busco el material retirado, no asociado a una tarea, que ya no tiene material
                List<ObjParteServicioProducto> listaBorrados = new ArrayList<ObjParteServicioProducto>();
                // After saving, any retired line not tied to a task that has no matching retired,
                // task-free material is scheduled for deletion. This can include the line just
                // saved.
                ArrayList<ObjParteServicioMaterial> listadoMateriales = ListadoMateriales(_objParteServicio);
                for (ObjParteServicioProducto _producto : _objParteServicio.Productos) {
                    if (!_producto.Retirado) { continue; }
                    if (!(_producto.RowIdServicio.length()==0)) { continue; }
                    Boolean sinCantidadMaterial = true;
                    for (ObjParteServicioMaterial _material : listadoMateriales) {
                        if (_producto.CodigoProducto != _material.CodigoInternoProducto) { continue; }
                        // Si aquí estamos, es porque hay material
                        if (!_producto.Retirado) { continue; }
                        if (!(_material.RowIdServicio.length()==0)) { continue; }
                        sinCantidadMaterial = false;
                    }
                    if (sinCantidadMaterial) { listaBorrados.add(_producto); }
                }

                // Borramos estos elementos de la lista
                for (ObjParteServicioProducto producto_borrar : listaBorrados) {
                    _objParteServicio.ProductosBorrados.add(producto_borrar);
                    _objParteServicio.Productos.remove(producto_borrar);
                }

                getApp().myToastShort("Guardado");
                ocultarTeclado(this);
                // The grid is reloaded before the inputs are cleared.
                CargarGridMaterialesRetirados();
                LimpiarDatosMaterialRetirado();
            }
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarMaterialRetirado.", e); }
        return true;
    }

    private void MostrarMaterialRetiradoLotesNumerosSerie() {
        try {
            if (_currentCodigoProductoMaterialRetirado <= 0) { return; }

            // While the report is open, the units are checked first. A failed check keeps the lots
            // screen closed, though a new retired line may already have been added by that call.
            if (!_ParteServCompl) { if (!GuardarMaterialRetirado(true)) { return; } }

            Double unidades = 0.0;

            EditText editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editTextu != null) {
                String sUnidades = editTextu.getText().toString();
                if (getApp().isNumeric(sUnidades)) { unidades = Double.valueOf(sUnidades); }
            }

            Intent i = new Intent(this,ActivityLotesNumerosSerie.class);
            i.putExtra("CodigoProducto",_currentCodigoProductoMaterialRetirado);
            i.putExtra("Unidades",unidades);
            i.putExtra("Completado",_ParteServCompl);

            List<String> mLotesNumerosSerie = new ArrayList<String>();
            for (ObjParteServicioProducto producto : _objParteServicio.Productos) {
                if (!(producto.CodigoProducto == _currentCodigoProductoMaterialRetirado)) { continue; }
                // Sólo cuando esté marcado como retirado
                if (!producto.Retirado) { continue; }
                if (!(producto.RowIdServicio.length()==0)) { continue; }
                for (ObjParteServicioProductoLoteNumeroSerie loteNumeroSerie : producto.LotesNumerosSerie) {
                    // Each lot travels as "Id;Lote;NumeroSerie;Cantidad".
                    mLotesNumerosSerie.add(String.valueOf(loteNumeroSerie.Id) + ";" +
                            loteNumeroSerie.Lote + ";" +
                            loteNumeroSerie.NumeroSerie + ";" +
                            loteNumeroSerie.Cantidad);
                }
            }
            // The cast holds because the list was created as an ArrayList.
            i.putStringArrayListExtra("LotesNumerosSerie", (ArrayList<String>) mLotesNumerosSerie);

            // Request code 2502 identifies this screen's result when it returns.
            startActivityForResult(i, 2502);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarMaterialRetiradoLotesNumerosSerie.", e);
        }
    }
    private void CargarGridReparaciones() {
        try {
            LimpiarDatosReparacionConsumo();

            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

            // -1 means not read yet; the grid size parameter is read once and cached.
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }

            String sql = "";

            TableFixHeaders gridFH = (TableFixHeaders) findViewById(R.id.gridReparaciones);
            if (gridFH == null) { return; }
            gridFH.setVisibility(View.VISIBLE);

            String sTipoServicio, sCausaProblema, sTiempo;
            int tiempo;
            for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                sTipoServicio = _app.dbFunc().texto_TipoServicio(reparacion.TipoServicio);
                sCausaProblema = _app.dbFunc().texto_CausaProblema(reparacion.GrupoServicios, reparacion.NumLineaCausaProblema);
                // Duration in whole minutes, truncated. For example, HFin 5,400,000 ms after HIni
                // gives 90. A negative span shows as 0.
                tiempo = (int) ((reparacion.HFin.getTime() - reparacion.HIni.getTime()) / (1000 * 60));
                if (tiempo <= 0) { tiempo = 0; }
                sTiempo = String.valueOf(tiempo);

                // One literal SELECT per repair, joined with UNION. Single quotes in text are
                // doubled so they stay inside the SQL string literals. UNION drops fully identical
                // rows.
                if (!sql.equals("")) { sql += " UNION "; }
                sql += " SELECT " +
                        " '" + reparacion.RowGuid + "' AS RowGuid, " +
                        " " + String.valueOf(reparacion.idInterno) + " AS IdTarea, " +
                        " " + String.valueOf(reparacion.TipoServicio) + " AS CodigoTipoServicio, " +
                        " '" + (sTipoServicio).replace("'", "''") + "' AS TipoServicio, " +
                        " '" + (reparacion.GrupoServicios).replace("'", "''") + "' AS GrupoServicios, " +
                        " " + String.valueOf(reparacion.NumLineaCausaProblema) + " AS NumLineaCausaProblema, " +
                        " '" + (sCausaProblema).replace("'", "''") + "' AS CausaProblema, " +
                        " '" + (sTiempo).replace("'", "''") + "' AS Tiempo ";
            }
            // With no repairs, sql stays empty and is passed to the adapter as is.
            if (sql.length() > 0) { sql = "SELECT * FROM ( " + sql + " ) T ORDER BY IdTarea ASC "; }


            // One width per selected column, in order. Only TipoServicio (1.5), CausaProblema
            // (2.5) and Tiempo (1) get a nonzero width.
            String nameWidthCols = "0;0;0;1.5;0;0;2.5;1";

            if (_adptReparaciones == null)
            {
                // Built once. The last argument resolves to the class name plus
                // "_CargarGridReparaciones" through the anonymous class's enclosing method. Later
                // loads only swap the SQL and widths.
                _adptReparaciones = new MyAdapterTable(this, this, sql, nameWidthCols, _GridSize, false, getClass().getSimpleName() + "_" + (new Object() {}).getClass().getEnclosingMethod().getName());
                _adptReparaciones.setColorDefectoPar(R.color.white);
                _adptReparaciones.setColorDefectoImpar(R.color.white);
                // Column 0 is RowGuid, the key ReparacionSeleccionada uses to find the repair.
                _adptReparaciones.SetnColValor(0);
                _adptReparaciones.Add_ValorSeleccionadoListener(valReparacionSelect);
            }
            else {
                _adptReparaciones.ActualizarSql(sql);
                _adptReparaciones.SetColWidth(nameWidthCols);
            }
            gridFH.setAdapter(_adptReparaciones);
        } catch (Exception e) { if (_app != null) { _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridReparaciones.", e); } }
    }

    private void ReparacionSeleccionada(String _RowGuidReparacion)
    {
        if (_RowGuidReparacion == null) { return; }
        try {
            if (_RowGuidReparacion.equals("")) { return; }
            _currentRowGuidReparacion = _RowGuidReparacion;
            CargarReparacion();
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.ReparacionSeleccionada.", e); }
    }
    private void LimpiarReparacion(boolean NuevaReparacion) {
        try {
            // Only a new repair clears the selected GUID. CargarReparacion passes false so the
            // GUID it is about to load survives.
            if (NuevaReparacion) { _currentRowGuidReparacion = ""; }
            _currentTipoServicioReparacion = 0;
            _currentCausaProblemaReparacion = "";

            ImageButton imgBtReparacionBorrar = (ImageButton) findViewById(R.id.btReparacionBorrar);
            if (imgBtReparacionBorrar != null) { imgBtReparacionBorrar.setEnabled(false); }

            Button objBtTipoServicioReparacion = (Button) findViewById(R.id.BtTipoServicioReparacion);
            if (objBtTipoServicioReparacion != null) { objBtTipoServicioReparacion.setTag("0"); objBtTipoServicioReparacion.setText("Seleccionar Tipo Servicio"); }
            Button objBtReparacionCausaProblema = (Button) findViewById(R.id.BtReparacionCausaProblema);
            if (objBtReparacionCausaProblema != null) { objBtReparacionCausaProblema.setTag("0"); objBtReparacionCausaProblema.setText("Sel. Causa/Problema"); }

            EditText objTxtReparacionTiempo = (EditText) findViewById(R.id.txtReparacionTiempo);
            if (objTxtReparacionTiempo != null) {  objTxtReparacionTiempo.setText(""); }
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.LimpiarReparacion.", e); }
    }
    private void CargarReparacion() {
        try {
            LimpiarReparacion(false);
            if (_currentRowGuidReparacion == null) { return; }
            if (_currentRowGuidReparacion.equals("")) { return; }

            // Only the first repair with the selected GUID is loaded (break below).
            for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                if (!reparacion.RowGuid.equals(_currentRowGuidReparacion)) { continue; }
                _currentTipoServicioReparacion = reparacion.TipoServicio;
                _currentCausaProblemaReparacion = reparacion.getCausaProblema();

                int tiempo = (int) ((reparacion.HFin.getTime() - reparacion.HIni.getTime()) / (1000 * 60));
                if (tiempo <= 0) { tiempo = 0; }

                ImageButton imgBtReparacionBorrar = (ImageButton) findViewById(R.id.btReparacionBorrar);
                if (imgBtReparacionBorrar != null) { imgBtReparacionBorrar.setEnabled(true); }

                Button objBtTipoServicioReparacion = (Button) findViewById(R.id.BtTipoServicioReparacion);
                if ( (objBtTipoServicioReparacion != null) && (reparacion.TipoServicio > 0) ) {
                    objBtTipoServicioReparacion.setTag(String.valueOf(reparacion.TipoServicio));
                    objBtTipoServicioReparacion.setText(getApp().dbFunc().texto_TipoServicio(reparacion.TipoServicio));
                }
                Button objBtReparacionCausaProblema = (Button) findViewById(R.id.BtReparacionCausaProblema);
                if ( (objBtReparacionCausaProblema != null) && (reparacion.GrupoServicios != null) && (reparacion.NumLineaCausaProblema > 0) ) {
                    objBtReparacionCausaProblema.setTag(String.valueOf(reparacion.TipoServicio));
                    objBtReparacionCausaProblema.setText(getApp().dbFunc().texto_CausaProblema(reparacion.GrupoServicios, reparacion.NumLineaCausaProblema));
                }

                EditText objTxtReparacionTiempo = (EditText) findViewById(R.id.txtReparacionTiempo);
                if (objTxtReparacionTiempo != null) {  objTxtReparacionTiempo.setText(Integer.toString(tiempo)); }

                // Consumptions are reloaded for the repair just selected.
                CargarGridReparacionesConsumos();
                break;
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarReparacion.", e);
        }
    }

    private void NuevaReparacion() {
        try {
           LimpiarReparacion(true);
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.NuevaReparacion.", e, true); }
    }

    private void GuardarReparacion() {
        try {
            if (existeIncidenciaGlobal(_objParteServicio)) {
                getApp().MostrarMensajeEmergente(this, R.string.msg_cancelado_no_se_puede_guardar_al_existir_incidencia_global);
                return;
            }

            // A repair needs both a service type and a cause/problem before it is saved.
            if (_currentTipoServicioReparacion <= 0) { return; }
            if (_currentCausaProblemaReparacion.length() == 0) { return; }

            // The repair list is created on demand.
            if (_objParteServicio.Reparaciones == null) { _objParteServicio.Reparaciones = new ArrayList<ObjTarea>(); }

            ObjTarea reparacion = null;
            if (_currentRowGuidReparacion == null) { _currentRowGuidReparacion = ""; }

            boolean nuevoItem = false;
            if (_currentRowGuidReparacion == "")
            {
                reparacion = new ObjTarea();
                reparacion.Serie = _objParteServicio.Serie;
                reparacion.Numero = _objParteServicio.Numero;
                nuevoItem = true;
            }
            else
            {
                for (ObjTarea _reparacion : _objParteServicio.Reparaciones) {
                    if (!_reparacion.RowGuid.equals(_currentRowGuidReparacion)) { continue; }
                    reparacion = _reparacion;
                }
            }
            if (reparacion != null) {
                reparacion.idSitio = _objParteServicio.CodigoSitio;
                reparacion.Fecha = _objParteServicio.Fecha;
                // Tiempo
                int tiempo = 0;
                EditText objTxtReparacionTiempo = (EditText) findViewById(R.id.txtReparacionTiempo);
                if (objTxtReparacionTiempo != null) {
                    try { tiempo = Integer.parseInt(objTxtReparacionTiempo.getText().toString()); } catch (NumberFormatException nfe) { tiempo = 0; }
                }
                // Only 0 to 1440 minutes (24*60) is accepted. Anything outside, or non-numeric
                // input, is stored as 0.
                if ((tiempo < 0) || (tiempo > (24*60))) { tiempo = 0; }
                // The start is the report date and the end is start plus the minutes. The grid and
                // CargarReparacion recover the minutes from these two instants.
                reparacion.HIni = reparacion.Fecha;
                reparacion.HFin = addMinutesToDate(reparacion.HIni, tiempo);

                reparacion.codZona = _objParteServicio.CodigoZona;
                reparacion.codArea = _objParteServicio.Area;

                reparacion.TipoServicio = _currentTipoServicioReparacion;

                reparacion.idEmpleado = _objParteServicio.CodigoEmpleado;
                reparacion.idVehiculo = _objParteServicio.CodigoVehiculo;

                reparacion.Serie = _objParteServicio.Serie;
                reparacion.Numero = _objParteServicio.Numero;

                // The GUID is generated only when empty; an existing repair keeps its own.
                if (reparacion.RowGuid.equals("")) { reparacion.RowGuid = UUID.randomUUID().toString(); }

                reparacion.Unidades = 1;

                reparacion.CodigoRecorrido = _objParteServicio.CodigoRecorrido;

                // The tracking code is regenerated on every save, not only on creation.
                reparacion.CodigoSeguimiento = GenerarCodigoSeguimientoReparacion(_objParteServicio);
                reparacion.GrupoTiposIncidencias = getApp().dbFunc().grupoTiposIncidencias_TipoServicio(reparacion.TipoServicio);

                reparacion.setCausaProblema(_currentCausaProblemaReparacion);

                // Existing repairs are edited in place; only a new one is appended.
                if (nuevoItem) { _objParteServicio.Reparaciones.add(reparacion); }

                _currentRowGuidReparacion = reparacion.RowGuid;

                getApp().myToastShort("Reparación Guardada");

                LimpiarReparacion(true);
                CargarGridReparaciones();
            }
            ocultarTeclado(this);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarReparacion.", e);
            getApp().myToastShort("Error Guardar Reparacion");
        }
    }

    private void BorrarReparacion() {
        try {
            // Nothing is deleted without a selected repair.
            if (_currentRowGuidReparacion == null) { return; }
            if (_currentRowGuidReparacion.equals("")) { return; }

            boolean blnBorrado = false;
            if (_objParteServicio.Reparaciones == null) { _objParteServicio.Reparaciones = new ArrayList<ObjTarea>(); }
            for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                if (!reparacion.RowGuid.equals(_currentRowGuidReparacion)) { continue; }

                // Bucamos los consumos de la reparación
                List<ObjParteServicioProducto> listaBorrados = new ArrayList<ObjParteServicioProducto>();
                // Consumptions belong to a repair when their RowIdServicio equals the repair's
                // RowGuid. Retired material uses an empty RowIdServicio, so it is never caught
                // here.
                for (ObjParteServicioProducto consumo : _objParteServicio.Productos) {
                    if(!consumo.RowIdServicio.equals(reparacion.RowGuid)) { continue; }
                    listaBorrados.add(consumo);
                }
                // Borramente los consumos del Objeto
                for (ObjParteServicioProducto consumo_borrar : listaBorrados) {
                    // Kept in ProductosBorrados so the deletion can be carried out later, not just
                    // dropped from the list.
                    _objParteServicio.ProductosBorrados.add(consumo_borrar);
                    _objParteServicio.Productos.remove(consumo_borrar);
                }

                // Se borra la reparación del Objeto
                _objParteServicio.ReparacionesBorradas.add(reparacion);
                // Safe only because of the break right after; continuing the for-each over a list
                // just modified would throw ConcurrentModificationException.
                _objParteServicio.Reparaciones.remove(reparacion);
                blnBorrado = true;
                break;
            }

            if (blnBorrado) {
                getApp().myToastShort(R.string.msg_incidencia_borrada);
                LimpiarReparacion(true);
                CargarGridReparaciones();
            }

        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.BorrarReparacion.", e); }
    }

    // Variables globales *****


    // FUNCIONES DIÁLOGO DE TIPO DE SERVICIOS DE REPARACIONES ************************************************************

    private void MostrarDialogoTipoServicioReparacion() {
        try {
            _diagTipServReparacion = new Dialog(this);
            _diagTipServReparacion.setCancelable(true);

            final Rect rect = new Rect();
            final Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_tiposervicioreparacion, null);
            v.setBackgroundColor(getResources().getColor(R.color.light_grey));
            // The dialog is at least 98% of the visible window frame, truncated to int. A
            // 1080x1920 frame gives 1058x1881.
            v.setMinimumWidth((int) (rect.width() * 0.98f));
            v.setMinimumHeight((int) (rect.height() * 0.98f));
            _diagTipServReparacion.setContentView(v);
            _diagTipServReparacion.setTitle("Tipo Servicio Reparación");


            ImageButton btCancelar = (ImageButton) _diagTipServReparacion.findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (_diagTipServReparacion != null) {
                            _diagTipServReparacion.cancel();
                            _diagTipServReparacion = null;
                        }
                        // The adapter is dropped together with the dialog, so the next opening
                        // builds a new adapter instead of reusing this one with ActualizarSql.
                        if (_adptTipServReparacion != null) {
                            _adptTipServReparacion = null;
                        }
                    }
                });
            }

            ImageButton btAceptar = (ImageButton) _diagTipServReparacion.findViewById(R.id.btAceptar);
            if (btAceptar != null) {
                btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Aceptar
                        if (_adptTipServReparacion != null) {
                            String Ret = _adptTipServReparacion.valorSeleccionado();
                            if (Ret != null) {
                                if (getApp().isNumeric(Ret)) {
                                    TipoServicioReparacionSeleccionado(Integer.valueOf(Ret));
                                }
                            }
                        }
                        // The dialog closes whether or not a valid numeric value was selected.
                        if (_diagTipServReparacion != null) {
                            _diagTipServReparacion.cancel();
                            _diagTipServReparacion = null;
                        }
                        if (_adptTipServReparacion != null) {
                            _adptTipServReparacion = null;
                        }
                    }
                });
            }

            _tFlt_diagTipServReparacion = (EditText) _diagTipServReparacion.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipServReparacion != null) {
                _tFlt_diagTipServReparacion.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // The watcher can still fire after Cancelar or Aceptar has nulled the
                        // adapter, hence the check.
                        if (_adptTipServReparacion != null && _tFlt_diagTipServReparacion != null) {
                            _adptTipServReparacion.FiltrarDataTable(String.valueOf(_tFlt_diagTipServReparacion.getText().toString()));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                });
            }

            // The grid must load after _diagTipServReparacion is assigned, because the loader
            // returns early while it is null.
            CargarGridDialgoTiposServiciosReparaciones();

            _diagTipServReparacion.show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoTipoServicioReparacion.", ex);
        }
    }


    private void TipoServicioReparacionSeleccionado(int CodigoInterno) {
        // Codes of zero or below are ignored and leave the current type unchanged.
        if (CodigoInterno <= 0) return;
        try {
            _currentTipoServicioReparacion = CodigoInterno;
            Button bt1 = (Button) findViewById(R.id.BtTipoServicioReparacion);

            if(bt1 != null){
                if(_currentTipoServicioReparacion > 0)
                {
                    bt1.setTag(String.valueOf(_currentTipoServicioReparacion));
                    bt1.setText(getApp().dbFunc().texto_TipoServicio(_currentTipoServicioReparacion));
                }
            }

            // Changing the service type resets the cause button to tag "0". A previously chosen
            // cause may not belong to the new type.
            bt1 = (Button) findViewById(R.id.BtReparacionCausaProblema);
            if(bt1 != null){
                    bt1.setTag("0");
                    bt1.setText("Sel. Causa/Problema");
            }

            // This only refreshes the grid while the causes dialog is open, because the loader
            // returns early otherwise.
            CargarGridDialgoCausasProblemas();

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.TipoServicioReparacionSeleccionado.", ex);
            }
        }
    }

    private void CargarGridDialgoTiposServiciosReparaciones() {
        try {
            if (_diagTipServReparacion == null) return;
            // Read from the parameters only once, while the field is still -1. All three grids
            // then share the value.
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }
            String sql = "";

            // With no site (CodigoSitio <= 0) sql stays "" and is passed to the adapter as is.
            if(_objParteServicio.CodigoSitio > 0) {

                sql = " SELECT TS.CodigoInterno, TS.Codigo, TS.Descripcion " +
                        " FROM TiposServicios TS " +
                        " WHERE TS.CodigoInterno IN ( " +
                        " \tSELECT SC.TipoServicio FROM Sitios_Contratos SC WHERE SC.CodigoSitio = " + String.valueOf(_objParteServicio.CodigoSitio) +
                        "  ) ";

                // _GrupoTiposServiciosReparaciones must be non-null here. Otherwise the exception
                // is caught and logged, and the grid is not loaded.
                if(_GrupoTiposServiciosReparaciones.length() > 0) {
                    sql += " AND EXISTS (" +
                            " \tSELECT * FROM GruposServiciosLin GSL" +
                            " \tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo" +
                            " \tWHERE GSL.TipoServicio = TS.CodigoInterno AND GS.Codigo = '" + _GrupoTiposServiciosReparaciones.replace("'", "''") + "' " +
                            " ) ";
                }

                sql += " ORDER BY TS.Codigo ASC ";
            }

            TableFixHeaders l_table = (TableFixHeaders) _diagTipServReparacion.findViewById(R.id.table_fix);
            if (l_table == null) return;
            if (_adptTipServReparacion == null) {
                // The adapter key is the class name plus this method's name, taken from an
                // anonymous class, giving
                // "ActivityDetallePartesServicios_CargarGridDialgoTiposServiciosReparaciones".
                // Renaming the method changes the key the adapter receives.
                _adptTipServReparacion = new MyAdapterTable(this, this, sql, "0;1;2", _GridSize, getClass().getSimpleName() + "_" + new Object() {
                }.getClass().getEnclosingMethod().getName());
                _adptTipServReparacion.setColorDefectoPar(R.color.white);
                _adptTipServReparacion.setColorDefectoImpar(R.color.white);
                // Column 0 is CodigoInterno. Aceptar only accepts it when it is numeric and
                // converts it with Integer.valueOf.
                _adptTipServReparacion.SetnColValor(0);
                _adptTipServReparacion.SetEscalaRowHeight(1.4);
            } else {
                _adptTipServReparacion.ActualizarSql(sql);
                // One width entry per selected column, in query order: three here, six for causes,
                // seven for consumos.
                _adptTipServReparacion.SetColWidth("0;1;2");
            }
            l_table.setAdapter(_adptTipServReparacion);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoTiposServiciosReparaciones.", ex);
            }
        }
    }

    // FUNCIONES DIÁLOGO DE CAUSAS Y PROBLEMAS ************************************************************

    private void MostrarDialogoCausasProblemas() {
        try {
            _diagCausasProblemas = new Dialog(this);
            _diagCausasProblemas.setCancelable(true);

            final Rect rect = new Rect();
            final Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_causasproblemas, null);
            v.setBackgroundColor(getResources().getColor(R.color.light_grey));
            v.setMinimumWidth((int) (rect.width() * 0.98f));
            v.setMinimumHeight((int) (rect.height() * 0.98f));
            _diagCausasProblemas.setContentView(v);
            _diagCausasProblemas.setTitle("Causas / Problemas");


            ImageButton btCancelar = (ImageButton) _diagCausasProblemas.findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (_diagCausasProblemas != null) {
                            _diagCausasProblemas.cancel();
                            _diagCausasProblemas = null;
                        }
                        if (_adptCausasProblemas != null) {
                            _adptCausasProblemas = null;
                        }
                    }
                });
            }

            ImageButton btAceptar = (ImageButton) _diagCausasProblemas.findViewById(R.id.btAceptar);
            if (btAceptar != null) {
                btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Aceptar
                        if (_adptCausasProblemas != null) {
                            String Ret = _adptCausasProblemas.valorSeleccionado();
                            if (Ret != null) {
                                // Empty selections are ignored, but the dialog still closes below.
                                if (Ret.length() > 0) {
                                    CausaProblemaSeleccionado(Ret);
                                }
                            }
                        }
                        if (_diagCausasProblemas != null) {
                            _diagCausasProblemas.cancel();
                            _diagCausasProblemas = null;
                        }
                        if (_adptCausasProblemas != null) {
                            _adptCausasProblemas = null;
                        }
                    }
                });
            }

            _tFlt_diagCausasProblemas = (EditText) _diagCausasProblemas.findViewById(R.id.txtFiltro);
            if (_tFlt_diagCausasProblemas != null) {
                _tFlt_diagCausasProblemas.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        if (_adptCausasProblemas != null && _tFlt_diagCausasProblemas != null) {
                            _adptCausasProblemas.FiltrarDataTable(String.valueOf(_tFlt_diagCausasProblemas.getText().toString()));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                });
            }

            // The dialog field is already assigned, which the loader requires before it builds the
            // grid.
            CargarGridDialgoCausasProblemas();

            _diagCausasProblemas.show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoCausasProblemas.", ex);
        }
    }

    private void CausaProblemaSeleccionado(String CodigoCausa) {
        if (CodigoCausa == null) { return; }
        if (CodigoCausa.length() == 0) { return; }
        try {
            // The code is stored even when it has no "/" or the wrong number of parts. In those
            // cases only the button is left unchanged.
            _currentCausaProblemaReparacion = CodigoCausa;
            Button bt1 = (Button) findViewById(R.id.BtReparacionCausaProblema);

            if(bt1 != null && _currentCausaProblemaReparacion.length() > 0)
            {
                if(_currentCausaProblemaReparacion.contains("/")) {
                    String[] Parts = _currentCausaProblemaReparacion.split("/");
                    if (Parts.length == 2) {
                        String CodigoGrupo = Parts[0];
                        // A non-numeric line number throws here, and the exception is caught
                        // below. The button then keeps its previous tag and text.
                        int NumLinea = Integer.parseInt(Parts[1]);

                        bt1.setTag(_currentCausaProblemaReparacion);
                        bt1.setText(getApp().dbFunc().texto_CausaProblema(CodigoGrupo, NumLinea));
                    }
                }
            }

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.TipoServicioReparacionSeleccionado.", ex);
            }
        }
    }

    private void CargarGridDialgoCausasProblemas() {
        try {
            if (_diagCausasProblemas == null) return;
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }
            String sql = "";

            // With no service type chosen (0), sql stays "" when the group lookup runs.
            if(_currentTipoServicioReparacion > 0){

                // LIMIT 1 after ORDER BY means that when the type belongs to several groups with
                // causes, only the group with the lowest code is used.
                sql = " SELECT GTS.Codigo " +
                        " FROM TiposServicios TS " +
                        " INNER JOIN GruposServiciosLin L on L.TipoServicio = TS.CodigoInterno " +
                        " INNER JOIN GruposServicios GTS on GTS.Codigo = L.CodigoGrupo " +
                        " WHERE TS.CodigoInterno = " + String.valueOf(_currentTipoServicioReparacion) +
                        "  AND EXISTS (" +
                        " SELECT * FROM GruposServicios_CausasProblemas GSCP" +
                        " WHERE GSCP.CodigoGrupo = GTS.Codigo" +
                        " ) " +
                        " ORDER BY GTS.Codigo ASC LIMIT 1 ";
            }

            // Grupo de servicios del tipo seleccionado que tiene causas/problemas
            String GrupoTS = "";
            GrupoTS = getApp().dbHelp().ExecuteScalar_String(sql);
            if(GrupoTS != null) {
                if (GrupoTS.length() > 0) {


                    sql = " SELECT CP.CodigoGrupo || '/' || CP.NumLinea AS IdLinea, " +
                            " CP.CodigoGrupo, CP.NumLinea, CP.Causa, CP.CodigoProblema AS Codigo, CP.DescripcionProblema AS Problema " +
                            " FROM GruposServicios_CausasProblemas CP " +
                            " INNER JOIN GruposServicios GS ON GS.Codigo = CP.CodigoGrupo " +
                            " WHERE GS.Codigo = '" + GrupoTS.replace("'", "''") + "' " +
                            " ORDER BY CP.Causa ASC, CP.DescripcionProblema ASC ";
                }
            }

            TableFixHeaders l_table = (TableFixHeaders)  _diagCausasProblemas.findViewById(R.id.table_fix);
            if (l_table == null) return;
            if (_adptCausasProblemas == null) {
                _adptCausasProblemas = new MyAdapterTable(this, this, sql,"0;0;0;0.5;0.5;2", _GridSize, getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName() );
                _adptCausasProblemas.setColorDefectoPar(R.color.white);
                _adptCausasProblemas.setColorDefectoImpar(R.color.white);
                // Column 0 (IdLinea) is the value returned by valorSeleccionado() when Aceptar is
                // pressed.
                _adptCausasProblemas.SetnColValor(0);
                _adptCausasProblemas.SetEscalaRowHeight(1.4);
            } else {
                _adptCausasProblemas.ActualizarSql(sql);
                _adptCausasProblemas.SetColWidth("0;0;0;0.5;0.5;2");
            }
            l_table.setAdapter(_adptCausasProblemas);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoCausasProblemas.", ex);
            }
        }
    }
    // FUNCIONES DIÁLOGO DE CAUSAS Y PROBLEMAS *********************************************************************************


    // FUNCIONES DE REPARACIONES/CONSUMOS ************************************************************

    private void CargarGridReparacionesConsumos() {
        try {
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }
            TableFixHeaders l_table = (TableFixHeaders) findViewById(R.id.gridReparacionesConsumos);
            if (l_table == null) return;

            String sql = "";

            // Without a parte number the grid keeps its current visibility and receives an empty
            // query.
            if(_objParteServicio.Numero > 0){
                l_table.setVisibility(View.VISIBLE);
                boolean ExisteUnion = false;

                ArrayList<ObjParteServicioMaterial> Mats = ListadoReparacionesConsumos(_objParteServicio, _currentRowGuidReparacion);

                for(ObjParteServicioMaterial mat : Mats){

                    // UNION drops identical rows, so two materials with all seven values equal
                    // show as a single grid row.
                    if(ExisteUnion) sql += " UNION ";

                    // IdLinea is "CodigoInternoProducto/RowIdServicio", so product 125 with row
                    // "abc" becomes "125/abc". ReparacionConsumoSeleccionado parses this format
                    // back.
                    sql +=" SELECT  ('" + mat.CodigoInternoProducto + "' || '/' || '" + mat.RowIdServicio + "') AS IdLinea, " +
                            " '" + mat.CodigoProducto.replace("'","''") + "' AS Cod, " +
                            " '" + mat.Producto.replace("'","''") + "' AS Producto, " +
                            " '" + mat.Causa.replace("'","''") + "' AS Causa,  " +
                            mat.Unidades + " AS Unidades,  " +
                            mat.UnidadesUsadas + " AS Usadas,  " +
                            mat.idTarea + " AS idTarea ";

                    ExisteUnion = true;
                }

                // The union is wrapped in a subquery so the ordering by idTarea applies to all
                // combined rows. When Mats is empty, sql stays "".
                if(sql.length() > 0) { sql = "SELECT * FROM ( " + sql + " ) T ORDER BY T.idTarea ASC "; }
            }


            if (_adptReparacionesConsumos == null) {
                _adptReparacionesConsumos = new MyAdapterTable(this, this, sql, "0;0.8;1.5;1;0.8;0.8;0", _GridSize, false, getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adptReparacionesConsumos.setColorDefectoPar(R.color.white);
                _adptReparacionesConsumos.setColorDefectoImpar(R.color.white);
                _adptReparacionesConsumos.SetnColValor(0);
                // The listener is attached only when the adapter is first created. Assigning a new
                // value to valReparacionConsumoSelect later does not reach this adapter.
                _adptReparacionesConsumos.Add_ValorSeleccionadoListener(valReparacionConsumoSelect);
            } else {
                _adptReparacionesConsumos.ActualizarSql(sql);
                _adptReparacionesConsumos.SetColWidth("0;0.8;1.5;1;0.8;0.8;0");
            }
            l_table.setAdapter(_adptReparacionesConsumos);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridReparacionesConsumos.", ex);
            }
        }
    }

    private void ReparacionConsumoSeleccionado(String valor) {
        try {
            // Clearing first means a null or malformed value leaves the fields blank and the
            // current product at 0 and "".
            LimpiarDatosReparacionConsumo();

            if (valor == null) return;
            int CodigoProducto = 0;
            String RowId = "";

            if(valor.contains("/")) {
                // split drops trailing empty strings, so "125/" yields one part and is ignored.
                // Only a numeric first part is accepted, and RowId may be any text without "/".
                String[] Parts = valor.split("/");
                if (Parts.length == 2) {
                    if(getApp().isNumeric(Parts[0])) {
                        CodigoProducto = Integer.parseInt(Parts[0]);
                        RowId = Parts[1];
                    }
                }
            }

            if(CodigoProducto > 0 && RowId.length() > 0){

                _currentCodigoProductoReparacionConsumo = CodigoProducto;
                _currentRowIdServicioReparacionConsumo = RowId;

                TextView tx1 = (TextView) findViewById(R.id.txtReparacionConsumoDescripcion);
                if(tx1 != null){
                    tx1.setText(getApp().dbFunc().texto_Producto(CodigoProducto));
                }

                // All matching materials are summed, so entries of 2 and 3 units show "5.0"
                // (String.valueOf of a Double).
                Double total1 = 0.0;
                for(ObjParteServicioMaterial mat : ListadoReparacionesConsumos(_objParteServicio, _currentRowGuidReparacion)){
                    // Matching uses both product code and row id, so the same product in two
                    // service rows is counted separately.
                    if(mat.CodigoInternoProducto == CodigoProducto && mat.RowIdServicio.equals(RowId)) total1 += mat.Unidades;
                }

                EditText tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidades);
                if(tx2 != null){
                    tx2.setText(String.valueOf(total1));
                }

                total1 = 0.0;
                // Used units come from Productos of the whole parte and are not filtered by the
                // current reparación, unlike the material list above.
                for(ObjParteServicioProducto prod : _objParteServicio.Productos){
                    if(prod.CodigoProducto == CodigoProducto && prod.RowIdServicio.equals(RowId)) total1 += prod.Cantidad;
                }

                tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas);
                if(tx2 != null){
                    tx2.setText(String.valueOf(total1));
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ReparacionConsumoSeleccionado.", ex);
        }
    }

    /**
     * Resets the selected consumo to 0 and "" and empties its three fields.
     */
    private void LimpiarDatosReparacionConsumo(){
        try {
            _currentCodigoProductoReparacionConsumo = 0;
            _currentRowIdServicioReparacionConsumo = "";

            TextView tx1 = (TextView) findViewById(R.id.txtReparacionConsumoDescripcion);
            if(tx1 != null){
                tx1.setText("");
            }

            EditText tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidades);
            if(tx2 != null){
                tx2.setText("");
            }

            tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas);
            if(tx2 != null){
                tx2.setText("");
            }
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.LimpiarDatosReparacionConsumo.", ex);
            }
        }
    }

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private boolean listIniciado = false;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			if (parent.getId() == R.id.CmbFichero) 
			{ 		
				_currentNumFl = ((ObjetoCombo)parent.getItemAtPosition(pos)).getId();
				if (_currentNumFl != -1 || listIniciado) {
					CargarFichero();
				}
			}
			listIniciado = true;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			if (parent.getId() == R.id.CmbFichero) {
				_currentNumFl = 0;
				CargarFichero();
			}
			listIniciado = true;
		}
	}
	//Fin ficheros

	private void GuardarReparacionConsumo() 
	{
		try 
		{	
			//Inicialización
			if(_currentCodigoProductoReparacionConsumo <= 0) return;
			if(_currentRowIdServicioReparacionConsumo.length() == 0) return;
			
			// The quantity stays 0 when the field is missing or not numeric. With
			// _Term_UnidadesSinDecimales set, 2.7 becomes 2.0.
			Double d = new Double(0);
			
			//Cantidad 
			final EditText txtCantidadReparacion = (EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas);
			if (txtCantidadReparacion != null) 
			{
				
				String number = txtCantidadReparacion.getText().toString();
				if (getApp().isNumeric(number)) 
				{
					d = Double.valueOf(number);
				}
			}
			
			//No usamos numeros con decimales
			if(_Term_UnidadesSinDecimales) d = Math.floor(d);

			//Cargar Producto 
			ObjParteServicioProducto objProducto = null;
			// There is no break, so if several products match on code and service, the last one
			// wins.
			for (ObjParteServicioProducto objProd : _objParteServicio.Productos)
			{
				if (objProd.CodigoProducto == _currentCodigoProductoReparacionConsumo && objProd.RowIdServicio.equals(_currentRowIdServicioReparacionConsumo)) 
				{
					objProducto = objProd;
				}
			}
			if (objProducto == null)
			{
				objProducto = new ObjParteServicioProducto();
				objProducto.IdParteServicio= _objParteServicio.idInterno;
				// New lines take the next product number and a fresh RowGuid. The description is
				// read from the database by product code.
				objProducto.NumLinea = _objParteServicio.SiguienteNumeroProducto();
				objProducto.RowGuid = UUID.randomUUID().toString();
				objProducto.CodigoProducto = _currentCodigoProductoReparacionConsumo;
				objProducto.RowIdServicio = _currentRowIdServicioReparacionConsumo;
				objProducto.Descripcion = getApp().dbFunc().texto_Producto(objProducto.CodigoProducto);
				
				_objParteServicio.Productos.add(objProducto);
			}
			
			objProducto.Cantidad = new Double(d);
			//borrar productos -> Si existe el producto en la lista y NO existe ningun consumo con ese producto		
			ArrayList<ObjParteServicioMaterial> mats = ListadoReparacionesConsumos(_objParteServicio, _currentRowGuidReparacion);
			List<ObjParteServicioProducto> lista = new ArrayList<ObjParteServicioProducto>();
			for (ObjParteServicioProducto objProd : _objParteServicio.Productos)
			{
				if (objProd.RowIdServicio.equals(_currentRowIdServicioReparacionConsumo))
				{
					Boolean esValido = true;
					for (ObjParteServicioMaterial objServ : mats)
					{
						if (objProd.CodigoProducto == objServ.CodigoInternoProducto && objProd.RowIdServicio.equals(objServ.RowIdServicio)) 
						{
							esValido = false;
						}
					}
					if (esValido == true) lista.add(objProd);
				} 
			}
			// Removal runs after the scan so Productos is not changed while it is being iterated.
			// Each removed product goes to ProductosBorrados so the deletion is kept.
			for (ObjParteServicioProducto objProd : lista)
			{
				_objParteServicio.ProductosBorrados.add(objProd);
				_objParteServicio.Productos.remove(objProd);
			}
			
			getApp().myToastShort("Consumo Guardado");
			
			LimpiarDatosReparacionConsumo();
			CargarGridReparacionesConsumos();
			ocultarTeclado(this); 
					
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarReparacionConsumo.", e);
		} 
	}
	 
	
	private void RellenarFicheros() 
	{
		RellenarFicheros(0);
	}
	
	private void RellenarFicheros(int numFl) 
	{
		RellenarFicheros(numFl, false);
	}
		
	private void RellenarFicheros(int numFl, boolean refrescar) 
	{
		try 
		{			
			Spinner cmbFl = (Spinner) findViewById(R.id.CmbFichero);
			EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
			ImageButton btFlGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
			ImageButton btFlBorrar = (ImageButton) findViewById(R.id.btFlBorrar);
			
			//Sin combo de ficheros no hay nada que rellenar
			if (cmbFl == null) return;
			
			if(!refrescar) txtFlNom.setText("");
					
			boolean hasFl = false;
			List<ObjetoCombo> listAdapter = new LinkedList<ObjetoCombo>();
			
			if (_objParteServicio.Ficheros != null) 
			{
				if (_objParteServicio.Ficheros.size() > 0) 
				{
					hasFl = true;
				}
			}
			
			// A refresh enables the controls even when the list has no files.
			if (refrescar) 
			{
				hasFl = true;
			}
			
			// The placeholder with id -1 is always item 0, so file entries start at spinner
			// position 1.
			listAdapter.add(new ObjetoCombo(-1, "Imagen No Seleccionada"));
			
			for (ObjParteServicioFichero objFl : _objParteServicio.Ficheros)
			{
				String nomFl = objFl.NombreFichero;
				// An entry with no name shows the last path segment, for example
				// "/capturas/foto.jpg" shows "foto.jpg".
				if (nomFl.equals("") && !objFl.RutaFichero.equals("")) 
				{
					nomFl = objFl.RutaFichero.substring(objFl.RutaFichero.lastIndexOf("/") + 1);
				}
				
				listAdapter.add(new ObjetoCombo(objFl.NumFichero, nomFl));
				
				if (numFl > 0) 
				{
					if (numFl == objFl.NumFichero) 
					{
						txtFlNom.setText(nomFl);					
					}
				}
			}
			
	        ArrayAdapter<ObjetoCombo> dataAdapter = new ArrayAdapter<ObjetoCombo>(this, R.layout.spinner_item, listAdapter);
			cmbFl.setAdapter(dataAdapter);
			txtFlNom.setEnabled(hasFl);
			btFlGuardar.setEnabled(hasFl);
			btFlBorrar.setEnabled(hasFl);
			cmbFl.setEnabled(hasFl);
			
			//Ponemos el listener despues de asignar el adaptador y solo si aun no tiene uno
			if(cmbFl.getOnItemSelectedListener() == null) cmbFl.setOnItemSelectedListener(new MyOnItemSelectedListener());
						
			if (numFl > 0) 
			{
				for (int ctr = 0; ctr < cmbFl.getCount(); ctr++) 
				{
					if (numFl == dataAdapter.getItem(ctr).getId()) 
					{
						cmbFl.setTag(String.valueOf(numFl));
						// Selecting an entry fires the listener, which reloads that file through
						// CargarFichero.
						cmbFl.setSelection(ctr);
						break;
					}
				}
			}
			
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.RellenarFicheros.", e);
		}
	}

	private void GuardarFichero() 
	{
		try 
		{
			ImageView img = (ImageView) findViewById(R.id.imgFl);
			if (img == null) return;
			
			// An image must be shown unless the entry is a non-image file.
			if (img.getDrawable( ) == null && !_flNoImg) {
				getApp().myToastShort(R.string.msg_fichero_vacio);				
				return;
			}
			
			ObjParteServicioFichero objFl = new ObjParteServicioFichero();
			objFl.NumFichero = _currentNumFl;
			objFl.EsFirma= _esFirma;
			
			//Tipo fichero
			if (_flNoImg) objFl.TipoFichero = 0;
			
			//Mantenemos la ruta real, si cambia la imagen al generarla machacaremos lo necesario
			if (_currentNumFl > 0) 
			{
				for (ObjParteServicioFichero obj : _objParteServicio.Ficheros) 
				{
						if (obj.NumFichero == _currentNumFl) 
						{
							objFl.RutaFichero = obj.RutaFichero;
							objFl.Traspasado = obj.Traspasado;
						}
				}
			}
			
			//Nombre Fichero
			EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
			if (txtFlNom != null) {
				objFl.NombreFichero = txtFlNom.getText( ).toString( );
				objFl.Observaciones = txtFlNom.getText( ).toString( );
			}
			
			// The image file is written only when the image changed or the entry has no path yet.
			if (_imgCambiada || objFl.RutaFichero.equals("")) 
			{
				if (_flNoImg) 
				{
					if (!_pathFlSel.equals("")) objFl.RutaFichero = _pathFlSel;
				} else {
					if (!_pathBmp.equals(""))  objFl.RutaFichero = _pathBmp;
					
					Bitmap bmp = _currentBmp;
					//Sin _currentBmp guardamos el bitmap del drawable
					if (bmp == null) bmp = ((BitmapDrawable)img.getDrawable()).getBitmap();
															
					// On success the resulting path becomes the current one and the pending name
					// is cleared.
					if (_app.dtPartesServicios().GenerarFicheroImagen(objFl, bmp, _imgRotada, _esFirma)) 
					{
						_pathBmp = objFl.RutaFichero;
						_nombreFichero = "";
					}
				}
			}
			
			// A number of 0 or less means a new entry, which gets the next file number.
			if (objFl.NumFichero <= 0) 
			{
				objFl.NumFichero = _objParteServicio.SiguienteNumeroFichero();
				
				_objParteServicio.Ficheros.add(objFl);
			} else {
				boolean addFl = false;
				for (ObjParteServicioFichero obj : _objParteServicio.Ficheros) 
				{
					if (obj.NumFichero == objFl.NumFichero) 
					{
						obj.NombreFichero = objFl.NombreFichero;
						obj.Observaciones= objFl.Observaciones;
						obj.RutaFichero= objFl.RutaFichero;
						obj.TipoFichero = objFl.TipoFichero;
						obj.Traspasado = objFl.Traspasado;
						
						addFl = true;
					}
				}
				
				// A positive number that is not in the list is appended under that same number.
				if (!addFl)	_objParteServicio.Ficheros.add(objFl);
			}
			
			getApp().myToastShort("Fichero Guardado");		
						
			RellenarFicheros(objFl.NumFichero);	
			// Set again after the refill so it holds the saved number even if no selection
			// callback runs.
			_currentNumFl= objFl.NumFichero;
			
			//Ocultar teclado
			ocultarTeclado(this); 
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarFichero.", e);
		}
	}
	
	private void BorrarFichero() 
	{
		BorrarFichero(0);
	}
	
	private void BorrarFichero(int item) 
	{
		try 
		{
			// Nothing is deleted while no file is selected.
			if (_currentNumFl <= 0) return;
			
			ObjParteServicioFichero obj = new ObjParteServicioFichero();
			obj.NumFichero = _currentNumFl;
			
			if (_objParteServicio.Ficheros == null) _objParteServicio.Ficheros = new ArrayList<ObjParteServicioFichero>();
			ObjParteServicioFichero objFlBorrar = null;			
			boolean delFl = false;
			for (ObjParteServicioFichero objFl : _objParteServicio.Ficheros)
			{
				if (objFl.NumFichero == obj.NumFichero) {
					delFl = true;
					objFlBorrar = objFl;
					break;
				}
			}
			
			if (objFlBorrar != null) 
			{
				// The entry is moved to FicherosBorrados so the deletion is kept.
				_objParteServicio.FicherosBorrados.add(objFlBorrar);
				_objParteServicio.Ficheros.remove(objFlBorrar);
			}
			
			if (delFl) 
			{
				getApp().myToastShort(R.string.msg_fichero_borrado);
				
				// item 0 or 1 clears the main name field and the image.
				if (item <= 1) {
					EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
					if (txtFlNom != null) txtFlNom.setText("");
				}
				
				if (item== 2) {
					EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb2);
					if (txtFlNom != null) txtFlNom.setText("");
				}
				
				if (item== 2) {
					EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb3);
					if (txtFlNom != null) txtFlNom.setText("");
				}
				
				ImageView img = (ImageView) findViewById(R.id.imgFl);
				if (img != null && item <= 1) 
				{
					if (img.getDrawable( ) != null) 
					{
						Bitmap bm = ((BitmapDrawable)img.getDrawable( )).getBitmap( );
						// The bitmap is recycled to free its pixels. The view is cleared right
						// after so it never draws a recycled bitmap.
						if (bm != null) bm.recycle( );
					}	
					
					System.gc( );
					img.setImageBitmap(null);
				}
				
				// Resets the selection so a later save creates a new entry.
				_currentNumFl = 0;
				_currentBmp = null;	
				_pathBmp = "";
				_nombreFichero = "";
										
				RellenarFicheros();					
			} else {
				getApp().myToastShort(R.string.msg_fichero_no_borrado);
			}
			
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.BorrarFichero.", e);
		}
	}
	
	private void CargarFichero() 
	{
		try 
		{
			// State is reset first, so a missing or placeholder selection leaves an empty view.
			_imgCambiada = false;
			_currentBmp = null;	
			_pathBmp = "";
			_pathFlSel = "";
			_nombreFichero = "";
			
			ImageButton bt = (ImageButton)findViewById(R.id.btFlBorrar);
			if (bt != null) bt.setEnabled(false);
			
			EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
			if (txtFlNom != null) txtFlNom.setText("");

			ImageView img = (ImageView) findViewById(R.id.imgFl);
			if (img != null) 
			{
				if (img.getDrawable( ) != null) 
				{
					Bitmap bm = ((BitmapDrawable)img.getDrawable( )).getBitmap( );
					if (bm != null) bm.recycle( );
				}	
				
				System.gc( );
				img.setImageDrawable(null);
			}
			
			if (_currentNumFl <= 0) return;
			for (ObjParteServicioFichero objFl : _objParteServicio.Ficheros)
			{
				if (objFl.NumFichero == _currentNumFl) 
				{						
					_imgCambiada = false;
					_imgRotada = false;
					_currentBmp = null;
					_esFirma = objFl.EsFirma;
					
					// TipoFichero 0 marks a non-image file. A bitmap is loaded only for type 1
					// with a path.
					if (objFl.TipoFichero == 0)
					{
						_flNoImg = true;
					} else {
						_flNoImg = false;
					}
					
					if (bt != null) bt.setEnabled(true);
					txtFlNom.setText(objFl.NombreFichero);							
					
					if (!objFl.RutaFichero.equals("") && objFl.TipoFichero == 1) 
					{
						_pathBmp = objFl.RutaFichero;
						_nombreFichero = objFl.NombreFichero;

						Bitmap b = CargarFicheroImagen(objFl.RutaFichero);
						if (img != null) img.setImageBitmap(b);
					}
					
					break;
				}
			}
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarFichero.", e);
		}
	}
	
	private Bitmap CargarFicheroImagen(String path)
	{
		Bitmap b =null;
		try 
		{
			if (path.equals("")) return null;
			
			File f= new File(path);
			if (!f.exists()) return null;
			
			// Two passes: the first only reads the dimensions, and the second decodes with the
			// sample size worked out from them.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bmOptions);
		         
			int MAX_IMAGE_DIMENSION = 1200;
			if (bmOptions.outHeight > MAX_IMAGE_DIMENSION || bmOptions.outWidth > MAX_IMAGE_DIMENSION)
			{
				double imageRatio = (double) bmOptions.outWidth / (double) bmOptions.outHeight ;
		         
				int destWidth =0, destHeight =0;
				if(bmOptions.outWidth >= bmOptions.outHeight) 
				{
					destWidth = MAX_IMAGE_DIMENSION;
					destHeight = (int) (destWidth / imageRatio);
				} else {
					destHeight = MAX_IMAGE_DIMENSION;
					destWidth = (int) (destHeight * imageRatio);
				}
							
				// Example: 4000x3000 gives ratio 1.333 and a target of 1200x900. Both ratios round
				// to 3, so inSampleSize is 3. BitmapFactory rounds this down to a power of two, 2,
				// which decodes at 2000x1500.
				bmOptions.inSampleSize = calculateInSampleSize(bmOptions, destWidth, destHeight);					          
			}		
			bmOptions.inJustDecodeBounds = false;
			
			b = BitmapFactory.decodeFile(path, bmOptions);
			//Copia mutable en RGB_565
			if (b != null) b = b.copy(Bitmap.Config.RGB_565, true);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarFicheroImagen.", e, true);
		}
        
        return b;     
	}
	
	/**
	 * Returns 1 when the image already fits. Otherwise it returns the smaller of the two rounded
	 * ratios, so neither side is shrunk below its target by more than rounding allows.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    // Reales dimensiones
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    
	    return inSampleSize;
	}

	public void CapturarFoto() 
	{
		CapturarFoto(false);
	}
	public void CapturarFoto(boolean request2) 
	{
		try 
		{			
			// A completed parte accepts no new captures.
			if (_ParteServCompl) return;
			
			// The timestamp is precise to the second, so two captures within the same second get
			// the same file name. Locale.FRANCE fixes the digits and format regardless of the
			// device locale.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
	        String format = s.format(new Date()) + ".jpg";
	        
	        _pathBmp = _app.CarpetaCapturas() + "/" + format;
	        _nombreFichero = "";
	        
	        File file = new File(_pathBmp);
	        
	        Uri outputFileUri = Uri.fromFile(file);
	        // From Android 7 the camera gets a FileProvider content Uri. Below that a plain file
	        // Uri is passed.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) outputFileUri = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity" , file);
	        String openCamera = "net.sourceforge.opencamera";
	        
	        //OpenCamera (Android 11 o superior)
	        Boolean usarCamaraSistema = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !getApp().isAppInstalled(openCamera));
	        if (!usarCamaraSistema)
	        {
	        	_OpenCamera11= true;
		        format = s.format(new Date()) + ".jpg";
		        _pathBmp11 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + format;
		        file = new File(_pathBmp11);
		        outputFileUri = Uri.fromFile(file);
	        }
					
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
			//captura rapida
			i.putExtra("android.intent.extra.quickCapture", true);
			
			//camara frontal
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal))
			{
				i.putExtra("android.intent.extras.CAMERA_FACING", 1);
			}
							
			//detecta camara samsung
			if (Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) 
			{
				// An implicit intent has no package, so the camera app is found through
				// resolveActivity. The Samsung flag is only ever set here, never cleared.
				if(i.getPackage() != null) 
				{
					if (i.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0)
					{
						_camaraSamsung = true;
					}
				} else {
					if (i.resolveActivity(getPackageManager()) != null)
					{
						String nombreApp = i.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE);
						if (nombreApp.indexOf("samsung") >= 0) 
						{
							_camaraSamsung = true;
						}
						else if (nombreApp.indexOf("com.sec.android.app.camera") >= 0)
						{
							_camaraSamsung = true;
						}
					}
				}
			}
			
			if (_camaraSamsung) 
			{
				getApp().set_CamaraSamsung(_camaraSamsung);
			}
			
			i.putExtra("return-data", true);
			if (usarCamaraSistema) 
			{
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			} else {
				try 
				{
					// If the grant is refused, capture goes ahead without it.
					getApp().grantUriPermission(openCamera, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} catch (SecurityException se){
					//Se continua sin el permiso
				}
				
				// open camera
				i.setClassName(openCamera, openCamera + ".MainActivity");
				i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			}
			
			if (request2) 
			{
				// The request code tells the result handler which capture returned: 1886 or 1888
				// for photos, 1889 for the signature.
				startActivityForResult(i, 1886);
			} else {
				startActivityForResult(i, 1888);
			}
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityDetallePartesServicios.CapturarFoto.", e);
		}
	}
	
	public void CapturarScanner() 
	{
		try 
		{
			if (_ParteServCompl) return;
				
			PackageManager manager = getPackageManager();
			String camscanHD = "com.intsig.camscannerhd";
			String camscanLite = "com.intsig.camscanner";
			
			// The HD scanner is preferred over the Lite one. If neither is installed, nothing
			// happens. The scanner is launched without waiting for a result.
			if (getApp().isAppInstalled(camscanHD)) 
			{
				Intent i = manager.getLaunchIntentForPackage(camscanHD);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else if (getApp().isAppInstalled(camscanLite)) 
			{
				Intent i = manager.getLaunchIntentForPackage(camscanLite);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}	
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityDetallePartesServicios.CapturarScanner.", e);
		}
	}
	
	public void CapturarFirma() 
	{
		try 
		{
			if (_ParteServCompl) return;
			
			Intent innerIntent = new Intent(ActivityDetallePartesServicios.this, ActivityFirma.class);
			
			startActivityForResult(innerIntent, 1889);
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityDetallePartesServicios.CaptuarFirma.", e);
		}
	}



    public void RotarFoto()
    {
        try {
            ImageView img = findViewById(R.id.imgFl);

            if (img == null)
                return;

            if (img.getDrawable() == null) {
                if (_currentNumFl != 0 && _flNoImg == true || _pathFlSel.equals("")==false) {

                    String pathFichero = "";
                    String nombreFichero = "";
                    if (_pathFlSel.equals("")) {
                        for (ObjParteServicioFichero p : _objParteServicio.Ficheros) {
                            if (p.NumFichero == _currentNumFl) {
                                pathFichero = p.RutaFichero;
                                nombreFichero = p.NombreFichero;

                                if (_ParteServCompl == true) {
                                    //Abrir  fichero adjunto
                                    AbrirFicheroParteServCompletado(p.rowguid);
                                    return;
                                }
                            }
                        }
                    }
                    else
                        pathFichero = _pathFlSel;

                    if (pathFichero.equals("") == false) {
                        //abrir
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);

                        File f = new File(pathFichero);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            uri = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", f);
                        else
                            uri = Uri.fromFile(new File(pathFichero));

                        if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".pdf"))
                            i.setDataAndType(uri, "application/pdf");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg") || nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))
                            i.setDataAndType(uri, "image/jpeg");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".png"))
                            i.setDataAndType(uri, "image/png");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".doc"))
                            i.setDataAndType(uri, "application/msword");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".docx"))
                            i.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                        else
                            i.setData(uri);
                        startActivity(i);
                    }
                }
                return;
            }

            if (_ParteServCompl == true)
                return;

            Bitmap map = _currentBmp;
            if (map == null) {
                BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
                map = bd.getBitmap();
            }

            if (map != null) {
                //rotar
                final Matrix matrix = new Matrix();
                matrix.postRotate(90);

                Bitmap b_aux = Bitmap.createScaledBitmap(map, map.getWidth(), map.getHeight(),true);
                if (b_aux != map) map.recycle(); map = null;
                System.gc();

                Bitmap b_rot = Bitmap.createBitmap (b_aux , 0, 0, b_aux .getWidth(), b_aux .getHeight(), matrix, true);
                b_aux.recycle();
                img.setImageBitmap(b_rot);

                _imgCambiada = true;
                _imgRotada = true;
            }

        }catch (Exception ex){
            _app.Log().LogError("Error ActivityDetallePartesServicios.RotarFoto.",ex);
        }
        finally {
            try{
                System.gc();
            }catch (Exception ex){}
        }


    }


    private void SeleccionarFichero() {
        try {

            SimpleFileDialog FileSaveDialog = new SimpleFileDialog(ActivityDetallePartesServicios.this, "FileOpen",
                    new SimpleFileDialog.SimpleFileDialogListener()
                    {
                        @Override
                        public void onChosenDir(String chosenDir) {
                            FicheroSeleccionado(chosenDir);

                        }
                    });

            FileSaveDialog.default_file_name = "";
            FileSaveDialog.chooseFile_or_Dir();

        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.SeleccionarFichero.",ex,true);
        }
    }

    //Fichero seleccionado desde Browser
    private void FicheroSeleccionado(String pathF) {
        try {

            if (pathF.equals("")) return;
            File fl = new File(pathF);
            if (fl.exists() == false)
                return;

            _imgCambiada = true;
            _imgRotada = false;
            _currentNumFl = 0;
            _esFirma=false;


            String ext =  pathF.substring(pathF.lastIndexOf(".") + 1);
            ext = ext.toLowerCase(Locale.FRENCH);
            if (!(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("bmp") || ext.equals("png")) )
                _flNoImg = true;
            else
                _flNoImg = false;

            ImageButton bt = findViewById(R.id.btFlGuardar);
            if (bt != null)
                bt.setEnabled(true);

            EditText tx = findViewById(R.id.txtFlNomb);
            if (tx != null ) {
                tx.setText("");
                tx.setEnabled(true);
            }

            ImageButton bt2 = findViewById(R.id.btFlGuardar2);
            if (bt2 != null)
                bt2.setEnabled(true);


            EditText tx2 = findViewById(R.id.txtFlNomb2);
            if (tx2 != null ) {
                tx2.setText("");
                tx2.setEnabled(true);
            }

            if (_flNoImg == false) {
                // The image is copied to a new file in the captures folder, as a camera capture
                // is, so rotating or resizing it on save leaves the user's own file as it is.
                _pathBmp = _app.CopiarACapturas(pathF, "." + ext);
                _nombreFichero = "";

                ImageView img = findViewById(R.id.imgFl);
                if (img != null) {
                    Bitmap b_aux = CargarFicheroImagen(_pathBmp);

                    if (img.getDrawable()!= null)
                    {
                        BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
                        Bitmap b = bd.getBitmap();
                        if (b!=null)
                            b.recycle();
                    }
                    System.gc();

                    img.setImageBitmap(b_aux);
                }
            }
            else {
                _pathFlSel = pathF;

                String fileName = pathF.substring(pathF.lastIndexOf("/") + 1);
                if (tx != null )
                    tx.setText(fileName);
                if (tx2 != null )
                    tx2.setText(fileName);
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FicheroSeleccionado.",ex,true);
        }

    }

    private void FicheroCompartido(Uri uri){

        if (uri ==null)
            return;

        try {
            String fileName = uri.getPath();

            File fl = new File(fileName);
            if (fl.exists() == false)
                return;

            FicheroSeleccionado(fileName);

            if (mTabHost == null) return;

            if (mTabHost.getTabWidget().getChildTabViewAt(5).getVisibility() != View.GONE)  //fotos
                mTabHost.setCurrentTab(5);

        }catch(Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FicheroCompartido.",ex,true);
        }
    }


    private void AbrirFicheroParteServCompletado(String rowguid) {
        if (rowguid == null) return;

        if (rowguid.equals(""))
            return;

        try {
            String sql = "SELECT NombreFichero, Fichero, RutaFichero FROM Partes_Servicios_Completados_Ficheros " +
                    " WHERE rowguid = '" + rowguid.replace("'", "''") + "' AND NombreFichero <> '' ";

            rowTable rT = getApp().dbHelp().ExecuteDataRow(sql);
            if (rT == null)
                return;

            String fileName = rT.getString(0);
            if (fileName.equals(""))
                return;
            if (fileName.lastIndexOf(".") <= 0)
                return;

            boolean usarRutaFl = false;
            String pathFl = rT.getString(2);

            try {
                if (pathFl.equals("") == false) {
                    File fi = new File(pathFl);

                    if (fi.exists()) {
                        usarRutaFl = true;
                    } else {
                        //NO existe: acceder si carpeta distinta
                        if (pathFl.lastIndexOf("/") <= 0)
                            usarRutaFl = false;
                        else {
                            String carpeta = getApp().CarpetaFicheros();
                            String nombreFichero = pathFl.substring(pathFl.lastIndexOf("/") + 1);
                            String pathAlt = carpeta + "/" + nombreFichero;
                            fi = new File(pathAlt);

                            if (fi.exists() == true) {
                                pathFl = pathAlt;
                                usarRutaFl = true;
                            }
                        }
                    }
                }
            }catch (Exception e){
                usarRutaFl = false;
            }


            //Fichero temp en carpeta de cache
            int pos2 = fileName.lastIndexOf(".");
            String nombreTemp = fileName.substring(0, pos2);
            String fileExt = fileName.substring(pos2).toLowerCase(Locale.FRANCE);

            File fCache = getApplicationContext().getCacheDir();
            File fl = null;

            if (usarRutaFl) {
                //Utilizar fichero en carpeta local
                FileInputStream FileStream = new FileInputStream(pathFl);

                fl = File.createTempFile(nombreTemp, fileExt, fCache);
                FileOutputStream fOut = new FileOutputStream(fl);

                byte[] buffer = new byte[1024];
                int len1 = 0;

                while ((len1 = FileStream.read(buffer)) > 0) {
                    fOut.write(buffer, 0, len1);
                }

                fOut.close();
                FileStream.close();
            }
            else {
                //Utilizar fichero en BD
                if (rT.isNull(1))
                    return;

                String strB64 = rT.getString(1);
                if (strB64.equals(""))
                    return;

                byte[] fBlob = Base64.decode(strB64, 0);

                if (fBlob == null)
                    return;

                if (fBlob.length <= 0)
                    return;

                fl = File.createTempFile(nombreTemp, fileExt, fCache);
                FileOutputStream fOut = new FileOutputStream(fl);
                fOut.write(fBlob);
                fOut.close();
            }


            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri fUri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fl);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (fileName.toLowerCase(Locale.FRANCE).endsWith(".pdf"))
                intent.setDataAndType(fUri, "application/pdf");
            else
                intent.setData(fUri);

            try {
                //Conceder lectura a las apps que pueden abrir el fichero
                PackageManager pm = getApplicationContext().getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList){
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission( packageName, fUri,  Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            catch(Exception e){
            }

            startActivity(intent);
            fl.deleteOnExit();
            return;

        }catch (Exception ex){
            if (_app != null)
                _app.Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroServCompletado.",ex);
        }
    }

    private void AbrirFicheroFoto() {
        try {
            if (_pathBmp == null)
                return;
            if (_pathBmp.equals(""))
                return;

            String NombreFichero = _pathBmp;

            String fileName;
            String sufijo = "";

            if (NombreFichero.lastIndexOf("/") > 0)
                NombreFichero = NombreFichero.substring(NombreFichero.lastIndexOf("/") + 1);

            if (NombreFichero.lastIndexOf(".") > 0) {
                sufijo = NombreFichero.substring(NombreFichero.lastIndexOf("."));
                fileName = NombreFichero.substring(0, NombreFichero.lastIndexOf("."));
            }
            else
                fileName = NombreFichero;


            File fCache = getApplicationContext().getCacheDir();
            FileInputStream FileStream = null;

            FileStream = new FileInputStream(_pathBmp);

            File fl = File.createTempFile(fileName, sufijo, fCache);
            FileOutputStream fOut = new FileOutputStream(fl);

            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = FileStream.read(buffer)) > 0) {
                fOut.write(buffer, 0, len1);
            }

            fOut.close();
            FileStream.close();
            FileStream = null;


            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri fUri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fl);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (sufijo.equals("") && _nombreFichero.equals("")==false) {
                if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".pdf"))
                    intent.setDataAndType(fUri, "application/pdf");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg") || _nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))
                    intent.setDataAndType(fUri, "image/jpeg");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".png"))
                    intent.setDataAndType(fUri, "image/png");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".doc"))
                    intent.setDataAndType(fUri, "application/msword");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".docx"))
                    intent.setDataAndType(fUri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                else
                    intent.setData(fUri);
            }
            else
                intent.setData(fUri);

            try {
                //Conceder lectura a las apps que pueden abrir el fichero
                PackageManager pm = getApplicationContext().getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList){
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission( packageName, fUri,  Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            catch(Exception e){
            }

            startActivity(intent);
            fl.deleteOnExit();
            return;

        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroFoto.",ex);
        }
    }


    //clic en foto/fichero: Comprobar si doble clic
    private void RotarFotoDiferido() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_lImgClick > 0) {
                    //Click en imagen
                    if ((SystemClock.elapsedRealtime() - _lImgClick) > 600) {
                        _lImgClick = 0;
                        RotarFoto();
                    }
                }
            }
        }, 601);

    }


    private void moveFile(File inputFile, File outputFile) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            if (inputFile == null || outputFile == null)
                return;
            if (inputFile.exists() == false)
                return;

            fos = new FileOutputStream(outputFile);  //Destino
            outChannel = fos.getChannel();

            fis = new FileInputStream(inputFile); //Origen
            inChannel = fis.getChannel();

            /* Transfer contents of one channel to the other. */
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inChannel.close();

            inputFile.delete();

        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.moveFile.",ex);

        }
        finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    private void GuardarParteServicioPersistente() {
        try {
            if (_objParteServicio == null)
                return;

            if (_cerrarAct == true)
                return;

            if (_ParteServCompl == true)
                return;

            if (_objParteServicio.Numero <= 0)
                return;


            String txt = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";

            FileOutputStream fos = getApplicationContext().openFileOutput(txt, getApplicationContext().MODE_PRIVATE);

            ObjectOutputStream os =
                    new ObjectOutputStream(fos);
            os.writeObject(_objParteServicio);
            os.close();
            fos.close();

        }
        catch(NotSerializableException ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicioPersistente(0).",ex);
        }
        catch(Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicioPersistente.",ex);
        }
    }

    private void RecuperarParteServicioPersistente() {
        RecuperarParteServicioPersistente(false);
    }
    private void RecuperarParteServicioPersistente(boolean BotonRefrescar) {
        if (_objParteServicio == null)
            return;

        if (_cerrarAct == true)
            return;

        if (_ParteServCompl == true)
            return;

        if (_objParteServicio.Numero <= 0)
            return;


        String txt = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";

        FileInputStream fis = null;
        ObjectInputStream is = null;


        try {
            //Con estado de instancia guardado solo se recupera si parece un reinicio por falta de memoria
            if (_InstanceState == true  && BotonRefrescar==false) {
                boolean posibleLowMem = false;
                long lapsAppTime = SystemClock.elapsedRealtime() - getApp().timeAppStart();

                if (lapsAppTime < 2000 && getApp().MainActInit() == false) {
                    posibleLowMem = true;
                    getApp().Log().LogError("ActivityDetallePartesServicios.RecuperarTareaPersistente; Poslbie Error LowMem;", null);
                    getApp().myToast("ActivityDetallePartesServicios.RecuperarTareaPersistente; Poslbie Error LowMem;");
                } else {
                    if ((SystemClock.elapsedRealtime() - getApp().timeAppStart()) < 2000) {
                    }
                }

                if (posibleLowMem == false)
                    return;

            }


            if (getApplicationContext().getFileStreamPath(txt).exists() == false) {
                return;
            }

            fis = getApplicationContext().openFileInput(txt);
            is = new ObjectInputStream(fis);

            _objParteServicio = (ObjParteServicio) is.readObject();

            is.close();
            fis.close();

            if (_objParteServicio==null)
                return;


            CargarGridPartesServicios();

            CargarGridServicios();

            CargarGridIncidencias();

            CargarGridMaterialesUtilizados();

            CargarGridMaterialesRetirados();

            CargarGridReparaciones();

            CargarGridFicheros_TipoServ();
            CargarGridFicheros_Sitio();

            RellenarFicheros();

            return;

        }
        catch(NotSerializableException ex){

            try{
                if (is != null) is.close();
                if (fis != null) fis.close();

                File f = getApplicationContext().getFileStreamPath(txt);
                if (f.exists()) f.delete();

            }catch(Exception ex1){ }

            getApp().Log().LogError("Error ActivityDetallePartesServicios.RecuperarParteServicioPersistente(1).",ex);
        }
        catch(IOException | ClassNotFoundException | ClassCastException ex){
            try{
                if (is != null) is.close();
                if (fis != null) fis.close();

                File f = getApplicationContext().getFileStreamPath(txt);
                if (f.exists()) f.delete();
            }catch(Exception ex1){ }

            getApp().Log().LogError("Error ActivityDetallePartesServicios.RecuperarParteServicioPersistente(0).",ex);
        }
        catch(Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.RecuperarParteServicioPersistente.",ex);
        }
    }



    public void MostrarAltaServicio(){
        try {
            int id_Sitio = _objParteServicio.CodigoSitio;

            if (_crear_servc==false && id_Sitio < 0)
                return;

            if (_bloqSvcSinLoc == true && getApp().ServicioLocalizacionActivo()==false)
            {
                DialogoSinLocalizacion();
                return;
            }


            Intent i = new Intent(this, ServicioModActivity.class);

            if (id_Sitio >=0)
                i.putExtra("IdSitio", id_Sitio);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarAltaServicio.",ex);
        }
    }


	/////////////////////////////// ACTIVIDADES ////////////////////////////////////////////////////
	private String SqlActividadesServicios(int tipoServicio, boolean tecnico) {
		String res = "";
		try {
			String sql = "";
			// A completed part reads its own Pda_Tareas. Otherwise pending services are
			// left-joined to Pda_Tareas, and COALESCE puts 0 in IdFiltro when no task exists yet.
			if(_ParteServCompl) {
				sql = " SELECT S.Serie || '/' || S.Numero || '/' || S.NumeroServicio || '/' || S.IdTarea AS IdFiltro, " +
						" S.Serie || '/' || S.Numero || '/' || S.NumeroServicio AS Id, " +
						" TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, S.Unidades " +
						" FROM Pda_Partes_Servicios AS PS " +
						" INNER JOIN Pda_Tareas AS S ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
						" INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";
			}
			else {
                sql = " SELECT S.Serie || '/' || S.Numero || '/' || S.NumeroServicio || '/' || COALESCE(S2.IdTarea,0) AS IdFiltro, " +
                        " S.Serie || '/' || S.Numero || '/' || S.NumeroServicio AS Id, " +
                        " TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, S.Unidades " +
                        " FROM Partes_Servicios_Pendientes AS PS " +
                        " INNER JOIN Servicios_Pendientes AS S ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
                        " LEFT JOIN Pda_Tareas AS S2 ON S.Serie = S2.Serie AND S.Numero = S2.Numero AND S.NumeroServicio = S2.NumeroServicio " +
						" INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";
			}

			sql += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";

			// A tipoServicio of 0 or less adds no type filter. tecnico keeps only services that
			// have a questionnaire.
			if(tipoServicio > 0) sql += "\tAND S.TipoServicio = " + String.valueOf(tipoServicio)  + " ";
			if(tecnico) sql += "\tAND S.CodigoCuestionario > 0 ";

			sql += " ORDER BY S.Serie, S.Numero, S.NumeroServicio ";

			res = sql;
		}
		catch (Exception ex) {
			String errmsg = "Error ActivityDetallePartesServicios.SqlActividadesServicios.";
			getApp().Log().LogError(errmsg, ex);
		}
		// Returns an empty string if building the query fails, so callers must handle "".
		return res;
	}

	private ArrayList<ObjParteServicioActividad> ListadoActividades(ObjParteServicio objParteServicio, boolean mostrarIncidencias, boolean todos) {
		ArrayList<ObjParteServicioActividad> arrayList = new ArrayList<ObjParteServicioActividad>();
		try {
			SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

			String sql = " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, " +
					" SUM(S.Unidades) AS Unidades " +
					" FROM";
			// An idInterno above 0 selects the PDA tables. Otherwise the pending tables are used.
			if (objParteServicio.idInterno > 0) // Es Parte PDA.
				sql += " PDA_Partes_Servicios AS PS ";
			else
				sql += " Partes_Servicios_Pendientes AS PS ";
			if (objParteServicio.idInterno > 0) // Es Parte PDA.
				sql += " INNER JOIN PDA_Tareas AS S ";
			else
				sql += " INNER JOIN Servicios_Pendientes AS S ";
			sql +=	" ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
					" INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";

			if(todos)
				sql += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
			else
				sql += " WHERE PS.Serie = '" + String.valueOf(objParteServicio.Serie).replace("'", "''") + "' AND PS.Numero = " + String.valueOf(objParteServicio.Numero) + " ";
			sql += " GROUP BY TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) ";

			String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);

			if(dt != null) {
				// Row 0 is skipped; data rows start at 1.
				for(int i = 1; i < dt.length; i++) {
					int _CodigoTipoServicio = Integer.valueOf(dt[i][0]);
					String _TipoServicio = String.valueOf(dt[i][1]);
					int _Unidades = Integer.valueOf(dt[i][2]);
					ObjParteServicioActividad r = new ObjParteServicioActividad();
					r.CodigoTipoServicio = _CodigoTipoServicio;
					r.TipoServicio = _TipoServicio;
					r.Unidades = _Unidades;
					arrayList.add(r);
					// Each incident row is added right after its activity row, so the list reads
					// activity, then its incidents.
					for(ObjParteServicioIncidencia inc : objParteServicio.Incidencias) {
						if(inc.TipoServicio == r.CodigoTipoServicio) {
							int _CodigoTipoIncidencia = inc.TipoIncidencia;
							String _TipoIncidencia = "";
							if (_CodigoTipoIncidencia > 0)
								_TipoIncidencia = _app.dbFunc().texto_IncidenciaServicio(
										inc.TipoServicio,
										inc.TipoIncidencia,
										inc.GrupoTiposIncidencias);

                            String _FechaPrevistaFinIncidencia = "";
                            if(inc.FechaPrevistaFinIncidencia != null) {
                                Calendar cal2 = Calendar.getInstance();
                                cal2.setTime(inc.FechaPrevistaFinIncidencia);
                                int ano2 = cal2.get(Calendar.YEAR);
                                // Years up to 1900 count as no date and leave the text empty.
                                if(ano2 > 1900) {
                                    _FechaPrevistaFinIncidencia = SDF.format(cal2.getTime());
                                }
                            }

							ObjParteServicioActividad ri = new ObjParteServicioActividad();
							ri.RowGuidIncidencia = inc.RowGuid;
                            ri.NumIncidencia = inc.NumIncidencia;
							ri.CodigoTipoServicio = _CodigoTipoServicio;
							ri.TipoServicio = _TipoServicio;
							ri.CodigoTipoIncidencia = inc.TipoIncidencia;
							ri.TipoIncidencia = _TipoIncidencia;
                            ri.FechaPrevistaFinIncidencia = _FechaPrevistaFinIncidencia;
							ri.Unidades = inc.Unidades;
							arrayList.add(ri);
						}
					}
				}
			}

			for(ObjParteServicioActividad a : arrayList) {
				if(a.CodigoTipoIncidencia > 0) {
				    // Incident rows are ordered by NumIncidencia and flagged with colour 1. They
				    // get no UnidadesRealizadas.
				    a.Orden = a.NumIncidencia;
                    a.ColorIncidencia = 1;
				}
				else {
					// Realized units are the activity's units minus its incident units, floored at
					// 0. For example, 8 units with incidents of 3 and 2 gives 3; incidents
					// totalling 10 gives 0. A global incidence takes all units, giving 0.
					int horasIncidencias = 0;
					if(existeIncidenciaGlobal(objParteServicio)) {
						horasIncidencias = a.Unidades;
					}
					else {
						for(ObjParteServicioActividad ac : arrayList) {
							if(ac.CodigoTipoIncidencia > 0 && ac.TipoServicio == a.TipoServicio)
								horasIncidencias += ac.Unidades;
						}
					}
					a.UnidadesRealizadas = a.Unidades - horasIncidencias;
					if(a.UnidadesRealizadas < 0) a.UnidadesRealizadas = 0;
				}
			}

			// Quitar incidencias.
			if(!mostrarIncidencias) {
				// Removal runs after the loop, because removing while iterating arrayList would
				// throw ConcurrentModificationException.
				ArrayList<ObjParteServicioActividad> arrayToRemove = new ArrayList<ObjParteServicioActividad>();
				for(ObjParteServicioActividad a : arrayList) {
					if(a.CodigoTipoIncidencia > 0) arrayToRemove.add(a);
				}
				for(ObjParteServicioActividad a : arrayToRemove) {
					arrayList.remove(a);
				}
			}
		}
		catch (Exception ex) {
			if(_app != null) {
				String errmsg = "Error ActivityDetallePartesServicios.ListadoActividades.";
				_app.Log().LogError(errmsg, ex);
			}
		}
		return arrayList;
	}

	/////////////////////////////// MATERIALES ////////////////////////////////////////////////////
	private ArrayList<ObjParteServicioMaterial> ListadoMateriales(ObjParteServicio objParteServicio) {
		ArrayList<ObjParteServicioMaterial> arrayList = new ArrayList<ObjParteServicioMaterial>();
		try {
			// Activities without incident rows, with UnidadesRealizadas already computed.
			ArrayList<ObjParteServicioActividad> arrayListActividades = ListadoActividades(objParteServicio, false, false);

			// Materials of a completed part are taken as stored from _objParteServicio, with no
			// recalculation.
			if(_ParteServCompl) {
				for(ObjParteServicioProducto pr : _objParteServicio.Productos) {
					ObjParteServicioMaterial mt = new ObjParteServicioMaterial();
					mt.CodigoInternoProducto = pr.CodigoProducto;
					mt.CodigoProducto = getApp().dbFunc().codigo_Producto(pr.CodigoProducto);
					mt.Producto = getApp().dbFunc().descripcion_Producto(pr.CodigoProducto);
					mt.desechable = pr.Desechable;
					// Cantidad sugerida negativa: producto retirado.
					if(pr.CantidadSugerida < 0) {
						mt.Retirado = true;
					}
					else {
						mt.Retirado = false;
					}
					mt.Unidades = pr.CantidadSugerida;
					mt.UnidadesUsadas = pr.Cantidad;
					mt.LotesNumerosSerie = pr.LotesNumerosSerie;
					arrayList.add(mt);
				}
			}
			else {

				ArrayList<ObjParteServicioProducto> aProductosPrincipales =
						ListadoParteServicioProductosPrincipales(objParteServicio);
				// A second call builds a second list. Retired lines draw their lots from it and
				// the other lines from the first, since each allocation reduces ppr.Cantidad.
				ArrayList<ObjParteServicioProducto> aProductosPrincipalesRetirados =
						ListadoParteServicioProductosPrincipales(objParteServicio);

				for(ObjParteServicioActividad ac : arrayListActividades) {
					// Only activities with realized units contribute materials.
					if(ac.UnidadesRealizadas > 0) {
						// Actividades del grupo configurado no controlan las unidades de sus productos.
						boolean _NoCheckUnidades = false;
						// An empty group code skips the lookup. The LIKE matches group codes
						// starting with it, and any non-null result means this service type is in
						// the group.
						if(!_GrpSvc_NoCheck_UnidProds.equals("")) {
							String sql_GrpPrd = " SELECT TipoServicio FROM GruposServiciosLin " +
									" WHERE CodigoGrupo LIKE '" + _GrpSvc_NoCheck_UnidProds.replace("'","''") + "%' ";
							sql_GrpPrd = sql_GrpPrd + "    AND TipoServicio = " + ac.CodigoTipoServicio;
							Object objScalar = getApp().dbHelp().ExecuteScalar_Int(sql_GrpPrd);
							if(objScalar != null) _NoCheckUnidades = true;
						}

						boolean desechable = false;
						boolean unidadesCero = true; // Se cumple si la linea de la lista tiene unidades = 0.
						String sql = " SELECT P.CodigoInterno, P.Codigo, P.Descripcion, " +
								" LPL.Unidades * " + ac.Unidades + " AS Unidades, " +
								" LPL.Unidades * " + ac.UnidadesRealizadas + " AS UnidadesRealizadas, " +
								" CASE WHEN P.Desechable = 1 THEN 1 WHEN TS.Desechable = 1 THEN 1 ELSE 0 END AS Desechable, " +
								" CASE WHEN LPL.Unidades = 0 THEN 1 ELSE 0 END AS UnidadesCero " +
								" FROM TiposServicios TS " +
								" INNER JOIN ListasProductos LP ON LP.CodigoInterno = TS.CodigoListaProductos " +
								" INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista " +
								" INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto " +
								" WHERE TS.CodigoInterno = " + String.valueOf(ac.CodigoTipoServicio) + " ";
						String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);
						if (dt != null) {
							for (int i = 1; i < dt.length; i++) {
								int _CodigoInternoProducto = Integer.valueOf(dt[i][0]);
								String _CodigoProducto = String.valueOf(dt[i][1]);
								String _Producto = String.valueOf(dt[i][2]);
								Double _Unidades = Double.valueOf(dt[i][3]);
								Double _UnidadesRealizadas = Double.valueOf(dt[i][4]);
								if (Integer.valueOf(dt[i][5]) > 0) desechable = true;
								if (Integer.valueOf(dt[i][6]) > 0) unidadesCero = true;
								else unidadesCero = false;
								boolean _Retirado = false;
								// Negative list units mark the product as retired.
								if(_Unidades < 0) _Retirado = true;

								ObjParteServicioMaterial oPrd = null;
								// A material is keyed by product, desechable, retired flag and an
								// empty RowIdServicio. The last match wins. Matching lines from
								// several activities accumulate into one material.
								for (ObjParteServicioMaterial prd : arrayList) {
									if (prd.CodigoInternoProducto == _CodigoInternoProducto &&
											prd.desechable == desechable &&
											prd.Retirado == _Retirado &&
											prd.RowIdServicio.length() == 0)
										oPrd = prd;
								}

								if (oPrd == null) {
									oPrd = new ObjParteServicioMaterial();
									oPrd.CodigoInternoProducto = _CodigoInternoProducto;
									oPrd.desechable = desechable;
									oPrd.UnidadesCero = unidadesCero;
									oPrd.Retirado = _Retirado;
									arrayList.add(oPrd);
								}

								oPrd.CodigoInternoProducto = _CodigoInternoProducto;
								oPrd.CodigoProducto = _CodigoProducto;
								oPrd.Producto = _Producto;
								// Both totals grow by the list quantity times realized units. For
								// example, 2 per unit with 3 realized units adds 6.
								oPrd.Unidades = oPrd.Unidades + _UnidadesRealizadas;
								oPrd.UnidadesUsadas = oPrd.UnidadesUsadas + _UnidadesRealizadas;
								oPrd.NoCheckUnidades = _NoCheckUnidades;
								desechable = false;
								unidadesCero = true;
							}
						}
					}
				}

				for(ObjParteServicioMaterial a : arrayList) {

					boolean existe = false;
					for (ObjParteServicioProducto pr : objParteServicio.Productos) {
						if (pr.CodigoProducto == a.CodigoInternoProducto &&
							pr.Desechable == a.desechable &&
							pr.Retirado == a.Retirado &&
							pr.RowIdServicio.length() == 0) {
							existe = true;

							// The suggested quantity is always refreshed from the activities.
							pr.CantidadSugerida = a.Unidades;
							boolean esConsumible = getApp().dbFunc().producto_EsConsumible(a.CodigoInternoProducto);
							// The stored quantity wins for zero-unit lines, consumables and
							// user-edited lines. Otherwise the recalculated quantity overwrites
							// it.
							if (pr.UnidadesCero || esConsumible || pr.ModificadoUsuario)
								a.UnidadesUsadas = pr.Cantidad;
							else
								pr.Cantidad = a.UnidadesUsadas;

							// Lotes y Numeros de Serie.
							if(pr.LotesNumerosSerie.size() == 0) {
								if(!pr.Retirado) {
									for (ObjParteServicioProducto ppr : aProductosPrincipales) {
										if (ppr.CodigoProducto == pr.CodigoProducto &&
												(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
												pr.Cantidad > 0 && ppr.Cantidad > 0) {

											ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
											lns.IdParteServicio = pr.IdParteServicio;
											lns.NumLinea = pr.NumLinea;
											// Lot entries are numbered from 1 in the order they
											// are added.
											lns.Id = pr.LotesNumerosSerie.size() + 1;
											lns.Lote = ppr.Lote;
											lns.NumeroSerie = ppr.NumeroSerie;
											// An entry takes at most what the lot still holds, and
											// the lot is reduced by that much. For example, lot 10
											// and need 4 gives an entry of 4 with 6 left; lot 3
											// and need 4 gives an entry of 3 with 0 left.
											if (ppr.Cantidad >= pr.Cantidad) {
												lns.Cantidad = pr.Cantidad;
												ppr.Cantidad = ppr.Cantidad - pr.Cantidad;
											} else {
												lns.Cantidad = ppr.Cantidad;
												ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
											}
											pr.LotesNumerosSerie.add(lns);
										}
									}
								}
								else {
									for (ObjParteServicioProducto ppr : aProductosPrincipalesRetirados) {
										if (ppr.CodigoProducto == pr.CodigoProducto &&
												(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
												Math.abs(pr.Cantidad) > 0 && ppr.Cantidad > 0) {

											ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
											lns.IdParteServicio = pr.IdParteServicio;
											lns.NumLinea = pr.NumLinea;
											lns.Id = pr.LotesNumerosSerie.size() + 1;
											lns.Lote = ppr.Lote;
											lns.NumeroSerie = ppr.NumeroSerie;
											// Retired quantities stay negative. For example, need
											// -4 from lot 10 gives an entry of -4 with 6 left;
											// need -4 from lot 3 gives an entry of -3 with 0 left.
											if (ppr.Cantidad >= Math.abs(pr.Cantidad)) {
												lns.Cantidad = pr.Cantidad;
												ppr.Cantidad = ppr.Cantidad - Math.abs(pr.Cantidad);
											} else {
												lns.Cantidad = - Math.abs(ppr.Cantidad);
												ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
											}
											pr.LotesNumerosSerie.add(lns);
										}
									}
								}
							}
							a.LotesNumerosSerie = pr.LotesNumerosSerie;
							// A single lot without a serial number always carries the line's full
							// quantity.
							if(a.LotesNumerosSerie.size() == 1 && a.LotesNumerosSerie.get(0).NumeroSerie.length() == 0) {
								a.LotesNumerosSerie.get(0).Cantidad = pr.Cantidad;
							}
						}
					}
					// A material with no product line gets a new line, with the next line number
					// and a fresh RowGuid.
					if(!existe) {
						ObjParteServicioProducto pr = new ObjParteServicioProducto();
						pr.IdParteServicio = objParteServicio.idInterno;
						pr.NumLinea = objParteServicio.SiguienteNumeroProducto();
						pr.RowGuid = UUID.randomUUID().toString();
						pr.CodigoProducto = a.CodigoInternoProducto;
						pr.Desechable = a.desechable;
						pr.RowIdServicio = "";
						pr.Descripcion = getApp().dbFunc().texto_Producto(pr.CodigoProducto);
						pr.CantidadSugerida = a.Unidades;
						pr.Cantidad = a.UnidadesUsadas;
						pr.UnidadesCero = a.UnidadesCero;
						pr.Retirado = a.Retirado;
						pr.NoCheckUnidades = a.NoCheckUnidades;

						// Lotes y Numeros de Serie.
						if(pr.LotesNumerosSerie.size() == 0) {
							if(!pr.Retirado) {
								for (ObjParteServicioProducto ppr : aProductosPrincipales) {
									if (ppr.CodigoProducto == pr.CodigoProducto &&
											(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
											pr.Cantidad > 0 && ppr.Cantidad > 0) {

										ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
										lns.IdParteServicio = pr.IdParteServicio;
										lns.NumLinea = pr.NumLinea;
										lns.Id = pr.LotesNumerosSerie.size() + 1;
										lns.Lote = ppr.Lote;
										lns.NumeroSerie = ppr.NumeroSerie;
										if (ppr.Cantidad >= pr.Cantidad) {
											lns.Cantidad = pr.Cantidad;
											ppr.Cantidad = ppr.Cantidad - pr.Cantidad;
										} else {
											lns.Cantidad = ppr.Cantidad;
											ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
										}
										pr.LotesNumerosSerie.add(lns);
									}
								}
							}
							else {
								for (ObjParteServicioProducto ppr : aProductosPrincipalesRetirados) {
									if (ppr.CodigoProducto == pr.CodigoProducto &&
											(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
											Math.abs(pr.Cantidad) > 0 && ppr.Cantidad > 0) {

										ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
										lns.IdParteServicio = pr.IdParteServicio;
										lns.NumLinea = pr.NumLinea;
										lns.Id = pr.LotesNumerosSerie.size() + 1;
										lns.Lote = ppr.Lote;
										lns.NumeroSerie = ppr.NumeroSerie;
										if (ppr.Cantidad >= Math.abs(pr.Cantidad)) {
											lns.Cantidad = pr.Cantidad;
											ppr.Cantidad = ppr.Cantidad - Math.abs(pr.Cantidad);
										} else {
											lns.Cantidad = - Math.abs(ppr.Cantidad);
											ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
										}
										pr.LotesNumerosSerie.add(lns);
									}
								}
							}
						}
						objParteServicio.Productos.add(pr);
					}
				}

				// Borrar materiales no existentes en actividades del Parte de Trabajo.
				List<ObjParteServicioProducto> borrarProductos = new ArrayList<ObjParteServicioProducto>();
				// Only lines with an empty RowIdServicio are candidates. Lines tied to a service
				// are never removed here.
				for (ObjParteServicioProducto pr : objParteServicio.Productos) {
					if(pr.RowIdServicio.length() == 0) {
						boolean existe = false;
						for (ObjParteServicioMaterial a : arrayList) {
							if (pr.CodigoProducto == a.CodigoInternoProducto && pr.Desechable == a.desechable &&
									pr.Retirado == a.Retirado &&
									pr.RowIdServicio.length() == 0) {
								existe = true;
							}
						}
						if (!existe) {
							borrarProductos.add(pr);
						}
					}
				}
				// Removed lines are kept in ProductosBorrados rather than just dropped. Removal
				// runs after the scan to avoid modifying Productos while iterating it.
				for (ObjParteServicioProducto pr : borrarProductos) {
					objParteServicio.ProductosBorrados.add(pr);
					objParteServicio.Productos.remove(pr);
				}
			}
		}
		catch (Exception ex) {
			if(_app != null) {
				String errmsg = "Error ActivityDetallePartesServicios.ListadoMateriales.";
				_app.Log().LogError(errmsg, ex);
			}
		}
		return arrayList;
	}

	/**
	 * Returns the part's main products grouped by code, lot and serial number, with quantities
	 * summed into the first occurrence. Returns an empty list for a null part or a null result.
	 */
	private ArrayList<ObjParteServicioProducto> ListadoParteServicioProductosPrincipales(ObjParteServicio objParteServicio) {
		ArrayList<ObjParteServicioProducto> arrayList = new ArrayList<ObjParteServicioProducto>();
		if (objParteServicio != null) {
			try {
				ArrayList<ObjParteServicioProducto> arrayListBD = getApp().dbFunc().ProductosPrincipalesParteServicios(objParteServicio.Serie, objParteServicio.Numero);
				if(arrayListBD != null) {
					// Agrupar productos por codigo, lote y numero de serie.
					for (ObjParteServicioProducto ppr : arrayListBD) {
						boolean existeAgrupado = false;
						for (ObjParteServicioProducto appr : arrayList) {
							if (ppr.CodigoProducto == appr.CodigoProducto &&
									ppr.Lote.compareTo(appr.Lote) == 0 &&
									ppr.NumeroSerie.compareTo(appr.NumeroSerie) == 0) {
								existeAgrupado = true;
								appr.Cantidad = appr.Cantidad + ppr.Cantidad;
							}
						}
						if (!existeAgrupado) arrayList.add(ppr);
					}
				}
			}
			catch (Exception ex) {
				if(_app != null) {
					String errmsg = "Error ActivityDetallePartesServicios.ListadoActividadesProductosPrincipales.";
					_app.Log().LogError(errmsg, ex);
				}
			}
		}
		return arrayList;
	}

    // -----------------------------------------------------------------
    private boolean comprobarLotesNumerosSerieUnidades(ObjParteServicio objParteServicio) {
        boolean resultado = true;

        try {
            // Only lines whose product uses lots or serial numbers are checked; others pass
            // untouched. Any exception makes the whole check fail.
            for (ObjParteServicioProducto lineaProducto : objParteServicio.Productos) {
                boolean productoConLote = getApp().dbFunc().Producto_ConLote(lineaProducto.CodigoProducto);
                boolean productoConNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(lineaProducto.CodigoProducto);

                if (productoConLote || productoConNumeroSerie) {
                    String codigoProductoActual = getApp().dbFunc().codigo_Producto(lineaProducto.CodigoProducto);
                    String descripcionProductoActual = getApp().dbFunc().descripcion_Producto(lineaProducto.CodigoProducto);
                    Double unidadesProductoActual = lineaProducto.Cantidad;
                    Double unidadesAsignadasLotesNumerosSerie = 0.0;

                    for (ObjParteServicioProductoLoteNumeroSerie objeto : lineaProducto.LotesNumerosSerie) {
                        unidadesAsignadasLotesNumerosSerie += objeto.Cantidad;
                    }

                    // Taken together the four clauses reject any lot/serial total that differs
                    // from the line quantity, whatever its sign. With quantity 3, lot totals of 2
                    // or 4 both fail and only exactly 3 passes; with quantity -3, only -3 passes.
                    if ((unidadesProductoActual >= 0 && unidadesAsignadasLotesNumerosSerie > unidadesProductoActual)
                            ||
                            (unidadesProductoActual < 0 && unidadesAsignadasLotesNumerosSerie < unidadesProductoActual)
                            ||
                            (unidadesProductoActual >= 0 && unidadesAsignadasLotesNumerosSerie < unidadesProductoActual)
                            ||
                            (unidadesProductoActual < 0 && unidadesAsignadasLotesNumerosSerie > unidadesProductoActual)
                            ) {
                        resultado = false;
                        getApp().MostrarMensajeEmergente(
                                this,
                                "Cancelado: " + objParteServicio.Serie + "-" + String.valueOf(objParteServicio.Numero) + " no se puede guardar, al ser las unidades con Lote / Número de Serie diferentes a las indicadas. Material:" + codigoProductoActual + "-" + descripcionProductoActual + " Unidades:" + unidadesProductoActual + " ConLoteNumeroSerie:" + unidadesAsignadasLotesNumerosSerie
                        );
                        _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarLotesNumerosSerieUnidades Parte:" + objParteServicio.Serie + "-" + String.valueOf(objParteServicio.Numero) + " Producto:" + String.valueOf(lineaProducto.CodigoProducto) + " Codigo:" + codigoProductoActual + " Descripcion:" + descripcionProductoActual + " Unidades:" + unidadesProductoActual + " ConLoteNumeroSerie:" + unidadesAsignadasLotesNumerosSerie + " Resultado:" + String.valueOf(resultado));
                        // Stops at the first mismatching line, so later product lines are neither
                        // checked nor logged.
                        return false;
                    }
                    _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarLotesNumerosSerieUnidades Parte:" + objParteServicio.Serie + "-" + String.valueOf(objParteServicio.Numero) + " Producto:" + String.valueOf(lineaProducto.CodigoProducto) + " Codigo:" + codigoProductoActual + " Descripcion:" + descripcionProductoActual + " Unidades:" + unidadesProductoActual + " ConLoteNumeroSerie:" + unidadesAsignadasLotesNumerosSerie + " Resultado:" + String.valueOf(resultado));
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.comprobarLotesNumerosSerieUnidades.", ex);
            resultado = false;
        }

        return resultado;
    }

    // -----------------------------------------------------------------
    private ArrayList<ObjParteServicioMaterial> ListadoReparacionesConsumos(ObjParteServicio objParteServicio, String rowIdTarea) {
        ArrayList<ObjParteServicioMaterial> listaConsumos = new ArrayList<ObjParteServicioMaterial>();

        try {

            // Returns an empty list for a part with no number, or for a null or empty repair id;
            // the product grid is then left unchanged.
            if (objParteServicio.Numero <= 0) {
               return listaConsumos;
            }

            if (rowIdTarea == null) {
               return  listaConsumos;
            }
            if (rowIdTarea.length() == 0) {
               return listaConsumos;
            }

            // Reparaciones
            String consulta = "";

            for (final ObjTarea tarea : objParteServicio.Reparaciones) {
                if (tarea.RowGuid.equals(rowIdTarea) == false ) {
                    continue;
                }
                String causaProblema = _app.dbFunc().texto_CausaProblema(tarea.GrupoServicios, tarea.NumLineaCausaProblema);
                int listaProductos = _app.dbFunc().listaProductos_CausaProblema(tarea.GrupoServicios, tarea.NumLineaCausaProblema);
                // The list quantity is multiplied by the repair's units, and products whose
                // product comes out at zero or below are left out. For example, a list line of 1.5
                // with repair units 2 yields 3.
                consulta = " SELECT P.CodigoInterno, P.Codigo, P.Descripcion, LPL.Unidades * " + tarea.Unidades + ",  CASE WHEN P.Desechable = 1 THEN 1 ELSE 0 END AS Desechable " +
                        " FROM ListasProductos LP " +
                        " INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista " +
                        " INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto " +
                        " WHERE LP.CodigoInterno = " + String.valueOf(listaProductos) + " " +
                        " AND LPL.Unidades * " + tarea.Unidades + " > 0 ";
                String[][] Resultados = getApp().dbHelp().ExecuteDataTable(consulta);
                if (Resultados != null) {
                    // Row 0 of ExecuteDataTable is skipped, so data starts at index 1;
                    // tipoServicioPartes likewise treats length 2 as exactly one data row.
                    for (int i = 1; i < Resultados.length; i++) {
                        int codigoInterno = Integer.valueOf(Resultados[i][0]);
                        String codigoProducto = String.valueOf(Resultados[i][1]);
                        String descripcionProducto = String.valueOf(Resultados[i][2]);
                        Double unidadesProducto = Double.valueOf(Resultados[i][3]);
                        boolean desechable = false;
                        if (Integer.valueOf(Resultados[i][4]) > 0) {
                            desechable = true;
                        }

                        ObjParteServicioMaterial objParteServicioMaterial = null;
                        // Consumptions are merged on product, disposable flag and repair RowGuid.
                        // Repeated result rows for the same key add up: lines of 2 and 1.5 with
                        // repair units 2 give 4 + 3 = 7.
                        for (ObjParteServicioMaterial objeto : listaConsumos) {
                            if (objeto.CodigoInternoProducto == codigoInterno &&
                                    objeto.desechable == desechable &&
                                    objeto.RowIdServicio.equals(tarea.RowGuid)
                            ) {
                                objParteServicioMaterial = objeto;
                                break;
                            }
                        }

                        if (objParteServicioMaterial == null) {
                            objParteServicioMaterial = new ObjParteServicioMaterial();
                            objParteServicioMaterial.CodigoInternoProducto = codigoInterno;
                            objParteServicioMaterial.desechable = desechable;
                            objParteServicioMaterial.RowIdServicio=tarea.RowGuid;

                            listaConsumos.add(objParteServicioMaterial);
                        }
                        objParteServicioMaterial.Causa = causaProblema;
                        objParteServicioMaterial.CodigoInternoProducto = codigoInterno;
                        objParteServicioMaterial.CodigoProducto = codigoProducto;
                        objParteServicioMaterial.Producto = descripcionProducto;
                        objParteServicioMaterial.Unidades += unidadesProducto;
                        objParteServicioMaterial.idTarea = tarea.idInterno;
                    }
                }
                // Only the first repair whose RowGuid matches is used. If none matches, the list
                // stays empty and every product line of that repair is removed further down.
                break;
            }


            // Grid de Productos
            for (ObjParteServicioMaterial objeto : listaConsumos) {
                boolean existe = false;
                for (ObjParteServicioProducto obj : objParteServicio.Productos) {
                    if (obj.CodigoProducto == objeto.CodigoInternoProducto &&
                            obj.Desechable == objeto.desechable &&
                            obj.RowIdServicio.equals(objeto.RowIdServicio)) {
                        obj.CantidadSugerida = objeto.Unidades;
                        // The suggested quantity is always refreshed. The real quantity is
                        // overwritten only for non-consumables the user has not edited; otherwise
                        // the user's quantity is copied back as UnidadesUsadas.
                        if (getApp().dbFunc().producto_EsConsumible(objeto.CodigoInternoProducto) || obj.ModificadoUsuario == true) {
                            objeto.UnidadesUsadas = obj.Cantidad;
                        } else {
                            obj.Cantidad = objeto.Unidades;
                        }
                        existe = true;
                        break;
                    }
                }
                if (existe == false) {
                    // A consumption with no matching grid line gets a new line with a fresh
                    // RowGuid and the next line number, and both quantities set to the computed
                    // units.
                    ObjParteServicioProducto linea = new ObjParteServicioProducto();
                    linea.IdParteServicio = objParteServicio.idInterno;
                    linea.NumLinea = objParteServicio.SiguienteNumeroProducto();
                    linea.RowGuid = UUID.randomUUID().toString();
                    linea.CodigoProducto = objeto.CodigoInternoProducto;
                    linea.Desechable = objeto.desechable;
                    linea.RowIdServicio = objeto.RowIdServicio;

                    linea.Descripcion = getApp().dbFunc().texto_Producto(linea.CodigoProducto);
                    linea.CantidadSugerida = objeto.Unidades;
                    linea.Cantidad = objeto.Unidades;
                    objParteServicio.Productos.add(linea);
                }

            }

            // Lines are collected first and removed afterwards, because removing from Productos
            // while iterating it would throw ConcurrentModificationException.
            List<ObjParteServicioProducto> productosEliminar = new ArrayList<>();
            for (ObjParteServicioProducto objeto : objParteServicio.Productos) {
                // A product line with a null RowIdServicio throws here. The catch logs it and
                // returns the consumptions built so far, leaving Productos partly updated.
                if (objeto.RowIdServicio.equals(rowIdTarea)) {
                    boolean existe = false;
                    for (ObjParteServicioMaterial obj : listaConsumos) {
                        if (objeto.CodigoProducto == obj.CodigoInternoProducto &&
                                objeto.Desechable == obj.desechable &&
                                objeto.RowIdServicio.equals(obj.RowIdServicio)) {
                            existe = true;
                        }
                    }
                    if ( existe == false) {
                        productosEliminar.add(objeto);
                    }
                }
            }
            // Removed lines go into ProductosBorrados before leaving Productos, so they are kept
            // track of rather than just dropped.
            for (ObjParteServicioProducto objeto : productosEliminar) {
                objParteServicio.ProductosBorrados.add(objeto);
                objParteServicio.Productos.remove(objeto);
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.ListadoReparacionesConsumos.", ex);
        }

        return listaConsumos;
    }

    private int tipoServicioPartes() {
        int salida = 0;

        try {

            String consulta = "";
            // Parts with an internal id are read from PDA_Partes_Servicios, the rest from
            // Partes_Servicios_Pendientes.
            if (_objParteServicio.idInterno > 0) {
                consulta += " SELECT TipoServicio, COUNT(TipoServicio) ";
                consulta += " FROM PDA_Partes_Servicios AS PS ";

            } else {
                consulta += " SELECT TipoServicio, COUNT(TipoServicio) ";
                consulta += " FROM Partes_Servicios_Pendientes AS PS ";
            }
            consulta += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
            consulta += " GROUP BY TipoServicio ";

            String[][] Resultados = getApp().dbHelp().ExecuteDataTable(consulta);
            // A type is returned only when all selected parts share one TipoServicio (header plus
            // one group). No selection, mixed types or an error all give 0.
            if (Resultados != null && Resultados.length == 2) {
                salida = Integer.valueOf(Resultados[1][0]);
            }
        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.tipoServicioPartes.", ex);
       }

        return salida;
    }

    private String condicionFiltroSQLPartesServiciosSeleccionados() {
        // The default condition matches no rows, so a null or empty selection, or an exception,
        // selects nothing instead of every part.
        String salida = " ( 1 = 0 ) ";
        try {
            String condicionFiltro = "";

            if (partesServiciosSeleccionados != null) {

                for (String text : partesServiciosSeleccionados) {
                    // Each entry is "Serie/Numero" with exactly one slash; anything else is
                    // skipped. For example, "A/12" gives ( PS.Serie = 'A' AND PS.Numero = 12 ).
                    if (text.contains("/")) {
                        String[] partes = text.split("/");
                        if (partes.length == 2) {
                            // Single quotes in the series are doubled so the value stays inside
                            // its SQL string literal.
                            String campoSerie = partes[0].replace("'", "''");
                            String campoNumero = partes[1];
                            // Solo se admiten números en el campo Número
                            if (!campoNumero.trim().matches("-?\\d+")) {
                                continue;
                            }

                            if (condicionFiltro.length() > 0) {
                                condicionFiltro += " OR ";
                            }
                            condicionFiltro += " ( PS.Serie = '" + campoSerie + "' AND PS.Numero = " + campoNumero + " ) ";   // Condición especializada por Serie/Número
                        }
                    }
                }
            }
            if (condicionFiltro.length() > 0) {
                salida = " ( " + condicionFiltro + " ) ";
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.condicionFiltroSQL.", ex);
        }
        return salida;
    }

    /**
     * Activity units of a service type minus incidence units of that type, never below 0.
     */
    private int UnidadesDisponiblesTipoServicio(ObjParteServicio objParteServicio, int tipoServicio, String rowIdTarea) {
        int salida = 0;
        try {
            if (objParteServicio.Numero > 0) {
                // Actividades
                int unidadesActividades = 0;
                for (ObjParteServicioActividad actividad : ListadoActividades(_objParteServicio, false, true)) {
                    if (actividad.CodigoTipoServicio == tipoServicio) {
                        unidadesActividades += actividad.Unidades;
                    }
                }
                // Incidencias
                int unidadesIncidencias = 0;
                for (ObjParteServicioIncidencia incidencia : objParteServicio.Incidencias) {
                    // Incidences are counted only when rowIdTarea is non-empty, and the incidence
                    // with that RowGuid is excluded. With a null or empty id no incidence is
                    // subtracted.
                    if (incidencia.TipoServicio == tipoServicio &&
                            ( rowIdTarea != null && rowIdTarea.length() > 0 && rowIdTarea.equals(incidencia.RowGuid) == false ) )
                    {
                        unidadesIncidencias += incidencia.Unidades;
                    }
                }

                // Resultado
                int unidadesResultado = unidadesActividades - unidadesIncidencias;
                // A negative balance is reported as 0. For example, activities 10 minus incidences
                // 4 gives 6, while activities 10 minus 12 gives 0. A part with Numero <= 0 also
                // gives 0.
                if (unidadesResultado >= 0) {
                    salida = unidadesResultado;
                }
            }
        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.UnidadesDisponiblesTipoServicio.", ex);
        }
        return salida;
    }

    private Date addMinutesToDate(Date date, int minutes) {
        try {
            long curTimeInMs = date.getTime();
            // The 60000L literal makes the product long. In int, 40000 minutes * 60000 =
            // 2,400,000,000 would overflow. A null date throws, is logged, and null is returned.
            date = new Date(curTimeInMs + (minutes * 60000L));
        } catch( Exception ex ) {
            if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.addMinutesToDate.", ex);
        }
        return date;
    }


    private String GenerarCodigoSeguimientoReparacion(
            ObjParteServicio objParteServicio
    ) {
        String resultado = "";
        try {

            if (objParteServicio.Numero > 0) {
                // Format is prefix-Serie/Numero; Serie "A" and Numero 15 give prefix + "-A/15".
                // Parts without a positive number get an empty string.
                resultado = (ObjParteServicio.PrefijoCodigoSeguimientoReparacion + "-") + objParteServicio.Serie + "/" + String.valueOf(objParteServicio.Numero);
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.GenerarCodigoSeguimientoReparacion.", ex);
        }

        return resultado;
    }


    private void DialogoSinLocalizacion() {
        try {
            final AlertDialog.Builder alertadd = new AlertDialog.Builder( this );
            alertadd.setMessage("Servicio Localizacion no Activo.\nNo puede continuar");
            alertadd.setTitle("Sin Localizacion");
            alertadd.setIcon(android.R.drawable.ic_dialog_alert);
            alertadd.setCancelable(true);
            alertadd.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int sumthin) {
                            // ejecuta el inter del sistema para que se active la opcion
                            dialog.cancel();
                            // The dialog is dismissed and location settings are opened; this
                            // activity stays open underneath.
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            alertadd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.DialogoSinLocalizacion.", e);
         }
    }


    private void DialogoNoPuedeContinuar(String mensajeError) {
        try {
            // A null or empty message shows nothing and does not close the activity.
            if (TextUtils.isEmpty(mensajeError) == true) return;
            final AlertDialog.Builder alertadd = new AlertDialog.Builder( this );
            alertadd.setMessage(mensajeError);
            alertadd.setTitle("No puede continuar");
            alertadd.setIcon(android.R.drawable.ic_dialog_alert);
            alertadd.setCancelable(true);
            alertadd.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int sumthin) {
                            dialog.cancel();
                            // The result is set before finishing so the caller receives
                            // RESULT_CANCELED.
                            setResult(Activity.RESULT_CANCELED);
                            // finishAndRemoveTask exists only from API 21; older devices fall back
                            // to finish().
                            if (Build.VERSION.SDK_INT >= 21) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                            System.gc();
                        }
                    });
            alertadd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.DialogoNoPuedeContinuar.", e);
        }
    }

    private boolean existeIncidenciaGlobal(final ObjParteServicio objParteServicio) {
        boolean salida = false;
        try {

            // 0 means the selected parts have no single common service type, so no incidence
            // counts as global.
            if (_tipoServicioPartes > 0) {
               for (final ObjParteServicioIncidencia objeto : objParteServicio.Incidencias) {
                    if (objeto.TipoServicio == _tipoServicioPartes) {
                        salida = true;
                    }
                }
            }

        } catch( Exception ex ) {
            if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.existeIncidenciaGlobal.", ex);
        }
        return salida;
    }

    // Cerrar Teclado
    public static void ocultarTeclado(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // Without a focused view a bare View is used, so the call does not dereference null.
        if (focusedView == null) {
            focusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        focusedView.clearFocus();
    }


    /**
     * Read-only mode when several parts are shown together: only incidence creation and material
     * editing are disabled.
     */
    private void CargarDatosMultiplesPartesServicioSoloLectura() {
        try {

            // Solo Lectura
            ImageButton      btServicioAltaIncidencia = ((ImageButton) findViewById(R.id.btServicioAltaIncidencia) );
            if (btServicioAltaIncidencia!=null) {
                // Alpha 95 of 255 dims the icon so the disabled state is visible.
                btServicioAltaIncidencia.setEnabled(false); btServicioAltaIncidencia.setImageAlpha(95);
            }

            EditText txtMaterialUtilizadoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas) );
            if (txtMaterialUtilizadoUnidadesUsadas!=null) {
                txtMaterialUtilizadoUnidadesUsadas.setEnabled(false);
            }

            EditText txtMaterialRetiradoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas) );
            if (txtMaterialRetiradoUnidadesUsadas!=null) {
                txtMaterialRetiradoUnidadesUsadas.setEnabled(false);
            }

            ImageButton btGuardarMaterialUtilizado = ((ImageButton) findViewById(R.id.btGuardarMaterialUtilizado));
            // This button has no null check. If it is missing, the catch logs the error and the
            // controls after it stay enabled.
            btGuardarMaterialUtilizado.setEnabled(false);
            btGuardarMaterialUtilizado.setImageAlpha(95);

            ImageButton btGuardarMaterialRetirado = ((ImageButton) findViewById(R.id.btGuardarMaterialRetirado));
            btGuardarMaterialRetirado.setEnabled(false);
            btGuardarMaterialRetirado.setImageAlpha(95);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarDatosMultiplesPartesServicioSoloLectura.", e);
        }
    }



    private void CargarDatosParteServicioSoloLectura() {
        try {

            // Solo Lectura
            ImageButton      btServicioAltaIncidencia = ((ImageButton) findViewById(R.id.btServicioAltaIncidencia) );
            if (btServicioAltaIncidencia!=null) {
                btServicioAltaIncidencia.setEnabled(false); btServicioAltaIncidencia.setImageAlpha(95);
            }

            // Incidencias
            Button btIncTipoServ = ((Button) findViewById(R.id.BtTipoServicioInc));
            // The unchecked lookups in this method must exist in the layout. A missing one throws,
            // and every later control stays enabled and the grids are not loaded.
            btIncTipoServ.setEnabled(false);
            Button btIncTipoIncidencias = ((Button) findViewById(R.id.BtTipoInc));
            btIncTipoIncidencias.setEnabled(false);
            Spinner CmbCalifIncidencia = ( (Spinner) findViewById(R.id.CmbCalifIncd));
            if (CmbCalifIncidencia!=null) { CmbCalifIncidencia.setEnabled(false); }
            Button btIncFechaPrevistaFinIncidencia = ((Button) findViewById(R.id.btFechaPrevistaFinIncidencia));
            btIncFechaPrevistaFinIncidencia.setEnabled(false);
            EditText txtIncUnidadesReal = ((EditText) findViewById(R.id.txtIncUnidadesReal) );
            if (txtIncUnidadesReal!=null) {
                txtIncUnidadesReal.setEnabled(false);
            }
            EditText txtIncObserv = ( (EditText) findViewById(R.id.txtIncObserv));
            if (txtIncObserv!=null) { txtIncObserv.setEnabled(false); }

            ImageButton btIncNueva = ((ImageButton) findViewById(R.id.btIncNueva));
            btIncNueva.setEnabled(false);
            btIncNueva.setImageAlpha(95);
            ImageButton btIncGuardar = ((ImageButton) findViewById(R.id.btIncGuardar));
            btIncGuardar.setEnabled(false);
            btIncGuardar.setImageAlpha(95);
            ImageButton btIncFoto = ((ImageButton) findViewById(R.id.btIncFoto));
            btIncFoto.setEnabled(false);
            btIncFoto.setImageAlpha(95);
            ImageButton btIncBorrar = ((ImageButton) findViewById(R.id.btIncBorrar));
            btIncBorrar.setEnabled(false);
            btIncBorrar.setImageAlpha(95);

            EditText txtMaterialUtilizadoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas) );
            if (txtMaterialUtilizadoUnidadesUsadas!=null) {
                txtMaterialUtilizadoUnidadesUsadas.setEnabled(false);
            }

            EditText txtMaterialRetiradoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas) );
            if (txtMaterialRetiradoUnidadesUsadas!=null) {
                txtMaterialRetiradoUnidadesUsadas.setEnabled(false);
            }

            ImageButton btGuardarMaterialUtilizado = ((ImageButton) findViewById(R.id.btGuardarMaterialUtilizado));
            btGuardarMaterialUtilizado.setEnabled(false);
            btGuardarMaterialUtilizado.setImageAlpha(95);

            ImageButton btGuardarMaterialRetirado = ((ImageButton) findViewById(R.id.btGuardarMaterialRetirado));
            btGuardarMaterialRetirado.setEnabled(false);
            btGuardarMaterialRetirado.setImageAlpha(95);

            // Reparaciones
            ((Button) findViewById(R.id.BtTipoServicioReparacion)).setEnabled(false);
            ((Button) findViewById(R.id.BtReparacionCausaProblema)).setEnabled(false);
            EditText txtReparacionTiempo = ((EditText) findViewById(R.id.txtReparacionTiempo) );
            if (txtReparacionTiempo!=null) {
                txtReparacionTiempo.setEnabled(false);
            }

            ImageButton btReparacionNueva = ((ImageButton) findViewById(R.id.btReparacionNueva));
            btReparacionNueva.setEnabled(false);
            btReparacionNueva.setImageAlpha(95);
            ImageButton btReparacionGuardar = ((ImageButton) findViewById(R.id.btReparacionGuardar));
            btReparacionGuardar.setEnabled(false);
            btReparacionGuardar.setImageAlpha(95);
            ImageButton btReparacionBorrar = ((ImageButton) findViewById(R.id.btReparacionBorrar));
            btReparacionBorrar.setEnabled(false);
            btReparacionBorrar.setImageAlpha(95);

            EditText txtReparacionConsumoUnidadesUsadas = ((EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas) );
            if (txtReparacionConsumoUnidadesUsadas!=null) {
                txtReparacionConsumoUnidadesUsadas.setEnabled(false);
            }

            ImageButton btGuardarReparacionConsumo = ((ImageButton) findViewById(R.id.btGuardarReparacionConsumo));
            btGuardarReparacionConsumo.setEnabled(false);
            btGuardarReparacionConsumo.setImageAlpha(95);

            // Ficheros
            ImageButton btCapturar = ((ImageButton) findViewById(R.id.btCapturar));
            btCapturar.setEnabled(false);
            btCapturar.setImageAlpha(95);
            ImageButton btSelFichero = ((ImageButton) findViewById(R.id.btSelFichero));
            btSelFichero.setEnabled(false);
            btSelFichero.setImageAlpha(95);
            ImageButton btSelFicheroImg = ((ImageButton) findViewById(R.id.btSelFicheroImg));
            btSelFicheroImg.setEnabled(false);
            btSelFicheroImg.setImageAlpha(95);
            ImageButton btFirmar = ((ImageButton) findViewById(R.id.btFirmar));
            btFirmar.setEnabled(false);
            btFirmar.setImageAlpha(95);
            ImageButton btScan = ((ImageButton) findViewById(R.id.btScan));
            btScan.setEnabled(false);
            btScan.setImageAlpha(95);
            ImageButton btFlGuardar = ((ImageButton) findViewById(R.id.btFlGuardar));
            btFlGuardar.setEnabled(false);
            btFlGuardar.setImageAlpha(95);
            ImageButton btFlBorrar = ((ImageButton) findViewById(R.id.btFlBorrar));
            btFlBorrar.setEnabled(false);
            btFlBorrar.setImageAlpha(95);

            EditText txtObserv = ( (EditText) findViewById(R.id.txtObserv));
            if (txtObserv!=null) {
                txtObserv.setEnabled(false);
                // Observations are still shown in read-only mode; only editing is disabled.
                txtObserv.setText(_objParteServicio.Observaciones);
            }

            TextView txtObservacionesAdicionales =  ( (TextView) findViewById(R.id.txtObservacionesAdicionales));
            if (txtObservacionesAdicionales!=null) {
                txtObservacionesAdicionales.setText(_objParteServicio.ObservacionesAdicionales);
            }

            // Barra Inferior
            ImageButton btFinalizar = ( (ImageButton) findViewById(R.id.btFinalizar));
            btFinalizar.setEnabled(false);
            // GONE also removes the button's space from the bottom bar.
            btFinalizar.setVisibility(View.GONE);
            ImageButton btGuardar = ( (ImageButton) findViewById(R.id.btGuardar));
            btGuardar.setEnabled(false);
            btGuardar.setVisibility(View.GONE);

            // Cargar Grid
            CargarGridPartesServicios();
            CargarGridServicios();
            CargarGridIncidencias();
            CargarGridMaterialesUtilizados();
            CargarGridMaterialesRetirados();
            CargarGridReparaciones();
            CargarGridReparacionesConsumos();
            RellenarFicheros();

            _confAcc = false;   // Bandera para que no entre en las acciones de Actualización de los controles

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarDatosParteServicioSoloLectura.", e);
        }
    }

	private void CargarGridFicheros_TipoServ(){
		try{
			// Tab 6 is shared by both file grids. Each loader hides it first, then shows it again
			// if its own grid or the other one has rows. Whichever loader runs last still leaves
			// it visible when either grid has files.
			mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
			// With none of the four file parameters enabled, the tab stays hidden and neither grid
			// is touched.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) return;
			// Comprobar que el layout original contiene la mesa de datos
			TableFixHeaders table = (TableFixHeaders)findViewById(R.id.gridFlTipServ);
			if (table == null) return;
			// Cargar parametros y valores iniciales
			if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); 
			// Datos de cabecera del grid
			LinearLayout lTit = (LinearLayout)findViewById(R.id.tbvFlTipServTitulo);
			// Verificar si se ha de mostrar la tabla de ficheros
			TableFixHeaders table2 = (TableFixHeaders)findViewById(R.id.gridFlSitio);
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)){
				// VERIFICAR SI HAY DATOS
				if (_objParteServicio.TipoServicio > 0 ){

					 // The service type and the activity types are all integers, so the IN list is
					 // plain numbers. Example: type 5 with activities 7 and 9 gives "5,7,9".
					 String regServ = String.valueOf(_objParteServicio.TipoServicio);
					 ArrayList<ObjParteServicioActividad> listaActividades = ListadoActividades(_objParteServicio, false, true);

					 for(ObjParteServicioActividad objAct : listaActividades){
						 regServ += "," + String.valueOf(objAct.CodigoTipoServicio); 
					 }

					//Construir la sql
					String sqlCons = " SELECT F.TipoServicio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid ";
					sqlCons += "  FROM TiposServicios_Ficheros F  WHERE F.TipoServicio IN ( " + regServ + " ) ";
					sqlCons += "\tAND F.NombreFichero <> ''";
					sqlCons += " AND ( ";
					sqlCons += "NOT F.Fichero IS NULL OR F.RutaFichero <> '' ";
					sqlCons += ") ";
					sqlCons += " ORDER BY F.NombreFichero ";
					
					// The adapter and its listener are created once. Later loads only replace the
					// SQL, so the listener is never registered twice.
					if (_adptFlTpServ == null){
						// The width string has five entries, one per selected column. Column 4
						// (0-based) is F.rowguid. The anonymous class gives the enclosing method
						// name, so the key is unique to this grid, e.g.
						// "ActivityDetallePartesServicios_CargarGridFicheros_TipoServ".
						_adptFlTpServ = new MyAdapterTable(this, this, sqlCons, "0;0;4.0;2.0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
						_adptFlTpServ.SetnColValor(4);
						_adptFlTpServ.Add_ValorSeleccionadoListener(valFlTipSrvSelect);
					} else _adptFlTpServ.ActualizarSql(sqlCons);
					// Cargar la tabla
					table.setAdapter(_adptFlTpServ);
				}
			}
			
			//Mostrar la tabla si contiene algun fichero
			if (table.getAdapter() != null){
				if  (table.getAdapter().getRowCount() > 0){
					mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
					if (table != null) {
						table.setVisibility(View.VISIBLE);
						lTit.setVisibility(View.VISIBLE);  
					}
				} else {
					if (table != null) {
						table.setVisibility(View.GONE);
						lTit.setVisibility(View.GONE);  
					}
				}
			}
			// Mostrar la pestaña si la otra tabla de ficheros contiene algun fichero
			if (table2 != null && table2.getAdapter() != null && table2.getAdapter().getRowCount() > 0) mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridFicheros_TipoServ.",  e);
		}
	}

	private void CargarGridFicheros_Sitio(){
		try{
			mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) return;
			// Comprobar que el layout original contiene la mesa de datos
			TableFixHeaders table = (TableFixHeaders)findViewById(R.id.gridFlSitio);
			if (table == null) return;
			// Cargar parametros y valores iniciales
			if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); 
			// Datos de cabecera del grid
			LinearLayout lTit = (LinearLayout)findViewById(R.id.tbvFlSitioTitulo);
			// Verificar si se ha de mostrar la tabla de ficheros
			TableFixHeaders table2 = (TableFixHeaders)findViewById(R.id.gridFlTipServ);
			if((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) || (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) || (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios))){
				// VERIFICAR SI HAY DATOS
				if (_objParteServicio.CodigoSitio > 0){
					
					String codigoTipo = "";
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)){
				    	String sql = " SELECT CodigoTipo FROM Sitios WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(_objParteServicio.CodigoSitio);
				    	codigoTipo = _app.dbHelp().ExecuteScalar_String(sql);
				    	// Null becomes "" so the equals checks below treat a site without a type
				    	// as having no type rows.
				    	if (codigoTipo == null) codigoTipo = "";
			    	}
			    	
					//Construir la sql
					String sqlCons = " SELECT F.CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid, "
									+ " '' AS CodigoTipoSitio, 'S' AS Tipo  "
									+ " FROM Sitios_Ficheros F "
									+ " WHERE F.CodigoSitio = " + String.valueOf(_objParteServicio.CodigoSitio);
					
					sqlCons += "\tAND F.NombreFichero <> ''";
					sqlCons += " AND ( ";
					sqlCons += "NOT F.Fichero IS NULL OR F.RutaFichero <> '' ";
					sqlCons += ") ";
					
					// Añadir los ficheros de los tipos de sitio que son prefijo del tipo del sitio
					if (!codigoTipo.equals("")){
						
						String sSubSql = "";
						// Lists every prefix of the site type for the IN clause. For "ABC" this
						// gives 'A', 'AB', 'ABC', and the LIKE 'ABC%' below adds longer types that
						// start with it, such as "ABCD". Each prefix goes through sqlEscapeString,
						// so a quote inside the type stays literal.
						for (int i = 1; i <= codigoTipo.length(); i++) {
							String sel = codigoTipo.substring(0, i);
				    		if (!sSubSql.equals("")) sSubSql += ", ";
				    		sSubSql += DatabaseUtils.sqlEscapeString(sel);
						}
						
						// Both SELECTs must return the same seven columns in the same order. Type
						// rows carry CodigoSitio 0 and Tipo 'T' so they can be told apart from
						// site rows ('S').
						sqlCons += " UNION ";
						sqlCons += " SELECT 0 AS CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid, "
								+ " F.CodigoTipoSitio, 'T' AS Tipo  "
								+ " FROM TiposSitios_Ficheros F "
								+  " WHERE ( F.CodigoTipoSitio LIKE " + DatabaseUtils.sqlEscapeString(codigoTipo + "%") + " OR F.CodigoTipoSitio IN ( " + sSubSql + " ) ) ";

						
						sqlCons += "\tAND F.NombreFichero <> ''";
						sqlCons += " AND ( ";
						sqlCons += "NOT F.Fichero IS NULL OR F.RutaFichero <> '' ";
						sqlCons += ") ";
					}
					
					if (_adptFlSit == null){
						// The width string has seven entries, one per column of the UNION query.
						// Column 4 is rowguid, the value a selected row yields.
						_adptFlSit = new MyAdapterTable(this, this, sqlCons, "0;0;4.0;2.0;0;0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
						_adptFlSit.SetnColValor(4);
						_adptFlSit.Add_ValorSeleccionadoListener(valFlSitioSelect);
					} else _adptFlSit.ActualizarSql(sqlCons);
					// Cargar la tabla
					table.setAdapter(_adptFlSit);
				}
			}
			//Mostrar la tabla si contiene algun fichero
			if (table.getAdapter() != null){
				if  (table.getAdapter().getRowCount() > 0){
					mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
					if (table != null) {
						table.setVisibility(View.VISIBLE);
						lTit.setVisibility(View.VISIBLE);  
					}                    
				} else {
					if (table != null) {
						table.setVisibility(View.GONE);
						lTit.setVisibility(View.GONE);  
					}                    
				}
			}
			// Mostrar la pestaña si la otra tabla de ficheros contiene algun fichero
			if (table2 != null && table2.getAdapter() != null && table2.getAdapter().getRowCount() > 0) mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridFicheros_Sitio.",  e);
		}
	}
	
	private void AbrirFicheroTipoServicio(final String rowguid){
		/**
		 * Abrir el fichero cargando sus datos de la base de datos
		 * TiposServicios_Ficheros
		 */
		if (rowguid == null) return;
		try{
			if (rowguid.equals("")) return;
			// Obtener los datos del fichero
			String sqlS = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposServicios_Ficheros "; 
			sqlS += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(rowguid) + " AND NombreFichero <> '' ";
			rowTable row = getApp().dbHelp().ExecuteDataRow(sqlS);
			if (row == null) return;
			
			String nombreF = row.getString(0);
			if (nombreF.equals("")) return;
			// Rejects names with no dot and names starting with a dot (".pdf"), so both the base
			// name and the extension are non-empty.
			if (nombreF.lastIndexOf(".") <= 0) return;
			// Verificar si el fichero existe en origen
			String rutaFich = row.getString(2);
			String urlDescarga = row.getString(3);
			if (urlDescarga == null) urlDescarga = ""; 
			boolean existeLocal = false;
			try{
				// A local path is only used when there is no download URL. A URL always wins.
				if (!rutaFich.equals("") && (urlDescarga.equals(""))){
					File fich = new File(rutaFich);
					if (fich.exists()) existeLocal = true;
					if (!existeLocal) {
						// If the stored path no longer exists, the same file name is looked for in
						// the app's file folder. "/x/y/plano.pdf" becomes CarpetaFicheros() +
						// "/plano.pdf".
						int iPos = rutaFich.lastIndexOf("/");
						if (iPos > 0) {
							// Buscar el fichero en la carpeta de ficheros de la aplicacion
							String newRuta = getApp().CarpetaFicheros() + "/" + rutaFich.substring(iPos + 1);
							File newFich = new File(newRuta);
							if (newFich.exists()) {
								rutaFich = newRuta;
								existeLocal = true;
							}
						}
					}			
				}
			} catch (Exception e){}
			
			String nomFich = nombreF.substring(0, nombreF.lastIndexOf("."));
			// The extension keeps its dot. "Plano.PDF" gives nomFich "Plano" and extFich ".pdf".
			// createTempFile puts random characters between them, so the temp file keeps the
			// extension.
			String extFich = nombreF.substring(nombreF.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

			// OBTENER LOS DATOS DEL FICHERO
			File fichGuardar  = null;
			
			// Both sources are copied into the cache directory so FileProvider can serve them
			// under one location.
			File fileDir1 = getApplicationContext().getCacheDir();
			if (urlDescarga.equals("")){
				if (existeLocal) {
					FileInputStream fileInputStream = new FileInputStream(rutaFich);
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos2 = new FileOutputStream(fichGuardar);
					byte[] buf = new byte[1024];
					int len1 = 0;
					while ((len1 = fileInputStream.read(buf)) > 0) {
						fos2.write(buf, 0, len1);
					}
					fos2.close();
					fileInputStream.close();
				} else {
					// Convertirlos en bytes
					if (row.isNull(1)) return;
					String strContenedorBase64 = row.getString(1);
					if (strContenedorBase64.equals("")) return;
					byte[] bytes = Base64.decode(strContenedorBase64, Base64.DEFAULT);
					if (bytes == null) return;
					if (bytes.length <= 0) return;
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos = new FileOutputStream(fichGuardar);
					fos.write(bytes);
					fos.close();
				}
			}
			// LANZAR LA APLICACION PARA ABRIR EL FICHERO
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri ruta;
			// Here fichGuardar is always set, because each branch above either writes it or
			// returns.
			if (urlDescarga.equals("")) {
				ruta = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fichGuardar);
				// setFlags replaces any flags the intent had rather than adding to them.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				// A value without a scheme is a bare file name. It replaces the last segment of
				// the web service URL: "a/b/Servicio" becomes "a/b/" + urlDescarga.
				if (!urlDescarga.startsWith("http")){
					// Sólo se pasa el nombre del fichero ( añadirle la ruta )
					String strUrlToLoad = _app.wsUrl();
					strUrlToLoad = strUrlToLoad.substring(0, strUrlToLoad.lastIndexOf("/")) + "/" + urlDescarga;
					urlDescarga = strUrlToLoad;
				}
				ruta = Uri.parse(urlDescarga);
			}

			// Identificar el tipo de fichero a lanzar
			String contentType = "";
			// The type is chosen only from the extension. Unknown extensions send just the URI and
			// let the receiving app work out the type.
			if (nombreF.toLowerCase(Locale.FRANCE).endsWith(".pdf")){
				contentType = "application/pdf";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpg"))||(nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))){
				contentType = "image/jpeg";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".png"))){
				contentType = "image/png";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".doc"))){
				contentType = "application/msword";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".docx"))){
				contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nombreF.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))){
				contentType = "application/vnd.ms-excel";
				intent.setDataAndType(ruta, contentType);
			} else {
				intent.setData(ruta);
			}
			// Permitir al sistema acceder al fichero
			try{
				if (urlDescarga.equals("")) {
					// Read permission is granted to every package that can handle the intent,
					// since the user may pick any of them. A failure here is ignored and the
					// viewer is still started.
					List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						getApplicationContext().grantUriPermission(packageName, ruta, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (Exception ef){}

			startActivity(intent);

			// Deletion waits until VM exit because the viewer reads the file after startActivity
			// has returned.
			if (fichGuardar != null) fichGuardar.deleteOnExit();

		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroTipoServicio.",  e);
		}
	}

	private void AbrirFicheroSitio(final String rowguid){
		/**
		 * Abrir el fichero cargando sus datos de la base de datos
		 * Sitios_Ficheros o TiposSitios_Ficheros
		 */
		if (rowguid == null) return;
		try{
			if (rowguid.equals("")) return;

			String sqlS = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga  FROM Sitios_Ficheros "; 
			sqlS += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(rowguid) + " AND NombreFichero <> '' ";
			rowTable row = getApp().dbHelp().ExecuteDataRow(sqlS);
			// The rowguid may come from either half of the site grid's UNION. The site's own files
			// are searched first, then type files, but only when type files are enabled.
			if (row == null) {
				if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)){
					// Abrir ficheros de tipo de Sitios
					String sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposSitios_Ficheros "; 
					sql += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(rowguid) + " AND NombreFichero <> '' ";
					row = getApp().dbHelp().ExecuteDataRow(sql);
				}
			}
			if (row == null) return;
			
			String nombreF = row.getString(0);
			if (nombreF.equals("")) return;
			if (nombreF.lastIndexOf(".") <= 0) return;
			// Verificar si el fichero existe en origen
			String rutaFich = row.getString(2);
			String urlDescarga = row.getString(3);
			if (urlDescarga == null) urlDescarga = ""; 
			boolean existeLocal = false;
			try{
				if (!rutaFich.equals("") && (urlDescarga.equals(""))){
					File fich = new File(rutaFich);
					if (fich.exists()) existeLocal = true;
					if (!existeLocal) {
						int iPos = rutaFich.lastIndexOf("/");
						if (iPos > 0) {
							// Buscar el fichero en la carpeta de ficheros de la aplicacion
							String newRuta = getApp().CarpetaFicheros() + "/" + rutaFich.substring(iPos + 1);
							File newFich = new File(newRuta);
							if (newFich.exists()) {
								rutaFich = newRuta;
								existeLocal = true;
							}
						}
					}			
				}
			} catch (Exception e){}
			
			String nomFich = nombreF.substring(0, nombreF.lastIndexOf("."));
			String extFich = nombreF.substring(nombreF.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

			// OBTENER LOS DATOS DEL FICHERO
			File fichGuardar  = null;
			File fileDir1 = getApplicationContext().getCacheDir();
			if (urlDescarga.equals("")) {			
				if (existeLocal){
					FileInputStream fileInputStream = new FileInputStream(rutaFich);
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos2 = new FileOutputStream(fichGuardar);
					byte[] buf = new byte[1024];
					int len1 = 0;
					while ((len1 = fileInputStream.read(buf)) > 0) {
						fos2.write(buf, 0, len1);
					}
					fos2.close();
					fileInputStream.close();
				} else {	
					// Convertirlos en bytes
					if (row.isNull(1)) return;
					String strContenedorBase64 = row.getString(1);
					if (strContenedorBase64.equals("")) return;
					byte[] bytes = Base64.decode(strContenedorBase64, Base64.DEFAULT);
					if (bytes == null) return;
					if (bytes.length <= 0) return;
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos = new FileOutputStream(fichGuardar);
					fos.write(bytes);
					fos.close();
				}
			} 
			// LANZAR LA APLICACION PARA ABRIR EL FICHERO
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri ruta;
			if (urlDescarga.equals("")) {
				ruta = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fichGuardar);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				if (!urlDescarga.startsWith("http")){
					// Sólo se pasa el nombre del fichero ( añadirle la ruta )
					String strUrlToLoad = _app.wsUrl();
					strUrlToLoad = strUrlToLoad.substring(0, strUrlToLoad.lastIndexOf("/")) + "/" + urlDescarga;
					urlDescarga = strUrlToLoad;
				}
				ruta = Uri.parse(urlDescarga);
			}

			// Identificar el tipo de fichero a lanzar
			String contentType = "";
			if (nombreF.toLowerCase(Locale.FRANCE).endsWith(".pdf")){
				contentType = "application/pdf";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpg"))||(nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))){
				contentType = "image/jpeg";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".png"))){
				contentType = "image/png";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".doc"))){
				contentType = "application/msword";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".docx"))){
				contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nombreF.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))){
				contentType = "application/vnd.ms-excel";
				intent.setDataAndType(ruta, contentType);
			} else {
				intent.setData(ruta);
			}
			// Permitir al sistema acceder al fichero
			try{
				if (urlDescarga.equals("")) {
					List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						getApplicationContext().grantUriPermission(packageName, ruta, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (Exception ef){}

			startActivity(intent);

			if (fichGuardar != null) fichGuardar.deleteOnExit();

		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroSitio.",  e);
		}
	}
	
    public void MostrarLContactos(){
		/*
		 * Mostrar la lista de contactos
		 */
		try{
			int nSitio = _objParteServicio.CodigoSitio;
			if (nSitio <= 0) return;
		    String sql = " SELECT sc.NumContacto, SC.NombreContacto, sc.Telefono1, sc.Email ";
		    sql += " FROM Sitios_Contactos SC ";
		    sql += " WHERE SC.CodigoSitio = " + String.valueOf(nSitio);
		    sql += " AND SC.Descatalogado = 0 AND SC.Visible = 1 ";
		    sql += " ORDER BY SC.NombreContacto ";
			// [value] is the placeholder for the chosen contact's NumContacto. Contacts are marked
			// Descatalogado and regModif rather than deleted, and the list query above filters
			// them out.
			String sqlBorrar = "update Sitios_Contactos set Descatalogado = 1, regModif = 1 where CodigoSitio = " + String.valueOf(nSitio) + " and numContacto = [value] ";
			
		    Intent lTabla = new Intent(this, ActivityLTabla.class);
		    lTabla.putExtra("sql", sql);
			lTabla.putExtra("sql_borrar", sqlBorrar);
		    lTabla.putExtra("titulo", getResources().getString(R.string.lb_contacto));
		    // Index 0 is NumContacto, the first column of the query.
		    lTabla.putExtra("valuefield", 0);
		    lTabla.putExtra("cols_width", "0.5;2;1;2;2.6");
		    lTabla.putExtra("tabla", "Contactos");
			lTabla.putExtra("nuevo", "Sitios_Contactos");
			// This request code identifies the contact list's result when it comes back to this
			// activity.
			startActivityForResult(lTabla, 2302);
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarLClientes.", e);
		}
	}


	public void ModificarContacto(final int numcontacto){
		/*
		 * Abrir pantalla para modificar el contacto indicado
		 */
		try {
			Intent intSitio = new Intent(this, ActivitySitioContacto.class);
			// Without a site, no contact screen is opened.
			if (_objParteServicio.CodigoSitio > 0){
				intSitio.putExtra("idSitio", _objParteServicio.CodigoSitio);
				intSitio.putExtra("numcontacto", numcontacto);
				startActivityForResult(intSitio, 2303);
			}
		} catch (Exception e) {
            _app.Log().LogError("Error ActivityDetallePartesServicios.ModificarSitio.",  e);
		}
	}

	private void DescargarSitios(){
		try{
			if (!getApp().CheckInternet()) return;
			// The download filter is tied to the current site on every call.
			_filtroSitios.RegistroPadre = _objParteServicio.CodigoSitio;
        	// Inicializar la respuesta
        	_app.SetCuentaSitiosDescarga(-1);
			new Thread(new Hilo_estadoDescargaSitios()).start();
			HiloDescargarSitios hObj = new HiloDescargarSitios(getApp(), _filtroSitios);
			new Thread(hObj).start();
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.DescargarSitios.", e);
		}
	}
	void iniciarComprobacionPeriodica() {
		try{
			// run() is called directly, so the first check happens at once on the calling thread.
			if (mStatusChecker != null) mStatusChecker.run();
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.iniciarComprobacionPeriodica.", e, true);
		}
	} 

	void detenerComprobacionPeriodica() {
		try{
			// This only removes pending posts of mStatusChecker. A check that is already running
			// is not stopped.
			if (mHandler != null && mStatusChecker != null) mHandler.removeCallbacks(mStatusChecker); 
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.detenerComprobacionPeriodica.", e, true);
		}
	}

	// Actualizacion de las coordenadas...
	private void PosicionActualizada() {
		try {
			gpsUltimaPosicionLatitud = getApp().GpsLatitud();
			gpsUltimaPosicionLongitud = getApp().GpsLongitud();
			gpsUltimaPosicionPrecision = getApp().locAccuracy();
			gpsUltimaPosicionEsGps = getApp().EsGps();
			// The position is captured into fields before the views are updated, so the text below
			// uses one consistent reading.
			gpsUltimaPosicionTimestamp = getApp().UltPosGps();

			LinearLayout lyGPS = (LinearLayout) findViewById(R.id.lyGps);
			TextView txGps = (TextView) findViewById(R.id.txGps);
			ImageButton btActualizarGPS = (ImageButton) findViewById(R.id.btActualizarPosicionGps);

			// Ocultar la informacion sobre GPS
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps)) {

				// Each view is checked for null because the layout may not contain it.
				if (lyGPS != null)
					lyGPS.setVisibility(LinearLayout.GONE);
				if (txGps != null) {
					txGps.setText("");
					txGps.setVisibility(TextView.GONE);
				}
				if (btActualizarGPS != null)
					btActualizarGPS.setVisibility(ImageButton.GONE);

			} else {
				
				if (lyGPS != null)
					lyGPS.setVisibility(LinearLayout.VISIBLE);
				
				if (txGps != null) {
					txGps.setText("");
					txGps.setVisibility(TextView.VISIBLE);

					String txt;
					// Incluir la hora de la ultima posicion
					if (gpsUltimaPosicionEsGps) {
						txt = "GPS:Si " + "C:"
								+ String.valueOf(gpsUltimaPosicionLatitud)
								+ ","
								+ String.valueOf(gpsUltimaPosicionLongitud)
								+ " P:"
								+ String.valueOf(gpsUltimaPosicionPrecision)
								+ " T:"
								+ getApp().dbFunc().milisegundosAHoras(
										gpsUltimaPosicionTimestamp);
					} else {
						// Without a GPS fix, coordinates and precision are left out and only the
						// time is shown.
						txt = "GPS:No"
								+ " T:"
								+ getApp().dbFunc().milisegundosAHoras(
										gpsUltimaPosicionTimestamp);
					}
					txGps.setText(txt);
					txGps.setTypeface(null, Typeface.BOLD_ITALIC);
				}
				if (btActualizarGPS != null)
					btActualizarGPS.setVisibility(ImageButton.VISIBLE);
			}

		} catch (Exception ex) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.PosicionActualizada.", ex);
		}
	}

	// Abrir el dialogo para indicar el codigo de
	// seguimiento adicional
	private void Servicio_CodSegAdicional() {
		try {
			if (_currentActividadServicio == null)
				return;
			if (_currentActividadServicio.equals(""))
				return;

			// Accepts "TipoServicio/x" or just "TipoServicio". For example, "12/3" and "12" both
			// give 12, while "1/2/3" leaves 0 and returns. A non-numeric first part throws and is
			// logged.
			String[] sSplit = _currentActividadServicio.split("/");
			int TipoServicio = 0;
			if (sSplit.length == 2) {
				TipoServicio = Integer.parseInt(sSplit[0]);
			} else {
				if (sSplit.length == 1) {
					TipoServicio = Integer.parseInt(sSplit[0]);
				}
			}
			if (TipoServicio <= 0)
				return;
			String grupoServ = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(
					TipoServicio);
			// An empty group means no group requires an additional code for this service type.
			if (grupoServ.equals(""))
				getApp().myToast(
						R.string.msg_mo_se_requiere_codigo_seguimiento_adicinal);
			else
				// Se requiere informar del valor del grupo de servicios
				MostrarDialogo_CodSegAdicional(TipoServicio, grupoServ);

		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.Servicio_CodSegAdicional.", ex);
		}
	}

	// Mostrar el dialogo para indicar el codigo de
	// seguimiento adicional
	private void MostrarDialogo_CodSegAdicional(int TipoServicio,
			String CodigoGrupo) {
		if (TipoServicio <= 0)
			return;
		if (CodigoGrupo == null)
			return;
		if (CodigoGrupo.equals(""))
			return;

		try {
			// Create custom dialog object
			_diagCodSegAdic = new Dialog(this);
			_diagCodSegAdic.setCancelable(true);

			Rect displayRectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_codsegadic, null);

			// Width is 98% of the visible frame. For example, 1080 px gives 1058.
			layout.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
			_diagCodSegAdic.setContentView(layout);
			_diagCodSegAdic.setTitle(getString(R.string.lb_codigo_seguimiento_adicional));

			// Buscar si existe valor asignado para este grupo
			String CodigoSeg = "";
			// The value already stored in memory for the group wins. The database is only
			// consulted when none is found.
			if (_objParteServicio != null)
				if (_objParteServicio.relcGrupSvcCodAdic != null)
					if (_objParteServicio.relcGrupSvcCodAdic
							.containsKey(CodigoGrupo))
						CodigoSeg = _objParteServicio.relcGrupSvcCodAdic
								.get(CodigoGrupo);
			if (CodigoSeg == null)
				CodigoSeg = "";

			// Buscar un codigo de seguimiento ya informado en el servicio
			if (CodigoSeg.equals("") && _objParteServicio != null) {
				// Looks up any non-empty code already saved for this part and service type, so the
				// dialog starts pre-filled.
				String sSql = " SELECT CodSegAdicional FROM Servicios_Pendientes  WHERE Serie = '"
						+ textoSql(_objParteServicio.Serie) + "' ";
				sSql += " AND Numero = " + String.valueOf(_objParteServicio.Numero);
				sSql += " AND TipoServicio = " + String.valueOf(TipoServicio);
				sSql += "    AND CodSegAdicional <> '' ";
				CodigoSeg = getApp().dbHelp().ExecuteScalar_String(sSql);				
			}
			if (CodigoSeg == null)
				CodigoSeg = "";
		
			// Asignar valor al control
			if (!CodigoSeg.equals("")) {
				EditText txtCodSegAdic = (EditText)_diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
				if (txtCodSegAdic != null)
					txtCodSegAdic.setText(CodigoSeg);
			} 

			TextView lbGrupo = (TextView) _diagCodSegAdic.findViewById(R.id.lbGrupo);
			if (lbGrupo != null)
				lbGrupo.setText(getApp().dbFunc().texto_GrupoServicios(CodigoGrupo));

			// Activar los botones 
			// Leer código de barras
			ImageButton btQr = (ImageButton)_diagCodSegAdic.findViewById(R.id.btQr);
			if (btQr != null) {
				btQr.setVisibility(TextView.VISIBLE);
				btQr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getApp().usarVision()) {
							Intent vIntent = getPackageManager()
									.getLaunchIntentForPackage(
											"es.syrador.vbarcodescanner");
							// Clears the launch flags that getLaunchIntentForPackage adds, such as
							// FLAG_ACTIVITY_NEW_TASK. Without this, startActivityForResult would
							// not deliver the scan result back to this activity.
							vIntent.setFlags(0);
							vIntent.putExtra("Vision", true);
							vIntent.putExtra("ZXing", false);
							// Request codes 2701 (Vision), 2702 (ZXing) and 2703 (OCR) tell the
							// three code sources apart when the result comes back.
							startActivityForResult(vIntent, 2701);
						} else
							LeerCodigoBarras(2702);
					}
				});
			}

			// Leer reconocimiento de texto
			ImageButton btReconocimiento = (ImageButton)_diagCodSegAdic.findViewById(R.id.btReconocimientoTexto);
			if (btReconocimiento != null) {
				btReconocimiento.setVisibility(TextView.VISIBLE);
				btReconocimiento.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MostrarReconocimientoTexto();
					}
				});
			}

			// Aceptar el dialogo
			ImageButton btAceptar = (ImageButton)_diagCodSegAdic.findViewById(R.id.btAceptar);
			if (btAceptar != null) {
				btAceptar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes only when the assignment succeeds. An empty or
						// non-matching value leaves it open for correction.
						if (_diagCodSegAdic != null)
							Asignar_CodSegAdicional();
					}
				});
			}

			// Cancelar el dialogo
			ImageButton btCancelar = (ImageButton)_diagCodSegAdic.findViewById(R.id.btCancelar);
			if (btCancelar != null) {
				btCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_diagCodSegAdic != null) {
							_diagCodSegAdic.dismiss();
							_diagCodSegAdic = null;
						}
					}
				});
			}

			_diagCodSegAdic.show();

		} catch (Exception ex) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.MostrarDialogo_CodSegAdicional.",
					ex);
		}
	}

	// Abrir la actividad de reconocimiento visual de texto 
	// (OCR)...
	private void MostrarReconocimientoTexto() {
		try {
			
			Intent msgIntent = new Intent(this, ActivityReconocimientoTexto.class);
			msgIntent.putExtra("ExpresionRegular", _Term_ExpresionRegular_CodSeg);
			startActivityForResult(msgIntent, 2703);		
			
		} catch (Exception e) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.MostrarReconocimientoTexto.",
					e);
		}
	}	
	
	// Asignar el codigo de seguimiento Adicional al servicio para ese grupo
	// de servicios.
	private void Asignar_CodSegAdicional() {
		try {
			if (_diagCodSegAdic == null || _objParteServicio == null)
				return;
			if (_currentActividadServicio == null)
				return;
			if (_currentActividadServicio.equals(""))
				return;
			// Recuperar Nº Servicio
			String[] sSplit = _currentActividadServicio.split("/");
			int TipoServicio = 0;
			if (sSplit.length == 2) {
				TipoServicio = Integer.parseInt(sSplit[0]);
			} else {
				if (sSplit.length == 1) {
					TipoServicio = Integer.parseInt(sSplit[0]);
				}
			}
			if (TipoServicio <= 0)
				return;

			// Recuperar el Cod. Seguimiento Adicional
			EditText txtCodSegAdic = (EditText)_diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
			if (txtCodSegAdic == null)
				return;
			String CodSegValor = txtCodSegAdic.getText().toString().trim();
			// An empty value returns silently, with no message and no update.
			if (CodSegValor.equals(""))
				return;

			// Validar la expresion regular
			if (!TextUtils.isEmpty(_Term_ExpresionRegular_CodSeg)) {
				Pattern pattern = Pattern.compile(_Term_ExpresionRegular_CodSeg,
						Pattern.CASE_INSENSITIVE);
				// Match the pattern
				java.util.regex.Matcher m = pattern.matcher(CodSegValor);
				if (!m.matches()) {
					getApp().MostrarMensajeEmergente(this, "El valor indicado no cumple con el formato requerido");
					return;
				}
			}
			
			// Buscar los Servicios Pendientes que tienen ese grupo de servicios
			String GrupoServ = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(
					TipoServicio);
			// Al asignar un Cod.Seg.Adicional indicarlo a todos los partes...
			boolean currentTodosPartes = partesServiciosSeleccionados != null && partesServiciosSeleccionados.size() > 1;
	
			// Recuperar los tipos de servicios que pertenecen a ese grupo...
			String sSql;
			// The code is written to every service type in the group, not only the current one.
			sSql = " SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo = '" + textoSql(GrupoServ) + "' ";
			List<rowTable> lst = _app.dbHelp().ExecuteDataRows(sSql);
			if (lst != null) {
				// Forzar a que se actualice en cada Servicios_Pendientes de cada
				// Parte...
				for (rowTable row : lst) {
					
					int iTipoServicio = row.getInt("TipoServicio");
					
					// Si se esta actuando sobre multiple partes hacerlo asi,
					// sino considerar solamente el _objParteServicio actual
					
					if (currentTodosPartes){
						for (String sSplitParte : partesServiciosSeleccionados){
							
							// Each entry is "Serie/Numero", for example "A/15" gives serie A and
							// number 15. A malformed entry throws and stops the loop, but updates
							// already executed stay.
							String[] sSplitParteServicio = sSplitParte.split("/");
							
							String  _currentSerie = sSplitParteServicio[0];
							int 	_currentNumero = Integer.parseInt(sSplitParteServicio[1]);
							
							// Buscar el servicio y actualizar el valor del Cod. Seguimiento Adicional
							sSql = " UPDATE Servicios_Pendientes SET CodSegAdicional = '" + CodSegValor.replace("'", "''") + "' ";
							sSql += " WHERE Serie = '" + textoSql(_currentSerie) + "' ";
							sSql += "    AND Numero = " + String.valueOf(_currentNumero);
							sSql += "    AND TipoServicio = " + String.valueOf(iTipoServicio);
							// Only lines with units are updated.
							sSql += "    AND Unidades > 0 ";
							getApp().dbHelp().ExecuteNonQuery(sSql);
						    					
						}						
					} else {
					
						// Buscar el servicio y actualizar el valor del Cod. Seguimiento Adicional
						sSql = " UPDATE Servicios_Pendientes SET CodSegAdicional = '" + CodSegValor.replace("'", "''") + "' ";
						sSql += " WHERE Serie = '" + textoSql(_objParteServicio.Serie) + "' ";
						sSql += "    AND Numero = " + String.valueOf(_objParteServicio.Numero);
						sSql += "    AND TipoServicio = " + String.valueOf(iTipoServicio);
						sSql += "    AND Unidades > 0 ";
						getApp().dbHelp().ExecuteNonQuery(sSql);
					}
				}
			}
	
			// Asignarlo en el diccionario
			_objParteServicio.Add_relcGrupSvcCodAdic(GrupoServ, CodSegValor);
	
			// Actualizar los servicios en pantalla
			CargarGridServicios();
	
			// Cerrar el dialogo
			_diagCodSegAdic.dismiss();
			_diagCodSegAdic = null;

		} catch (Exception ex) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.Asignar_CodSegAdicional.",
					ex);
		}
	}

	private void LeerCodigoBarras(int _activityCode) {
		// RESULT_CANCELED is 0, so request code 0 never starts a scan. Negative codes scan with
		// the integrator's default request code.
		if (_activityCode == Activity.RESULT_CANCELED)
			return;

		try {
			IntentIntegrator integrator = new IntentIntegrator((Activity) this);
			integrator.setPrompt(getResources().getString(
					R.string.lb_leer_codbarras));
			integrator.setCameraId(0); // Use a specific (back) camera
			if (_activityCode > 0)
				integrator.setRequestCode(_activityCode);
			integrator.setOrientationLocked(false);
			integrator.initiateScan();
		} catch (Exception e) {
			if (_app != null)
				_app.Log().LogError(
						"Error ActivityDetallePartesServicios.MostrarDialogo_CodSegAdicional.",
						e);
		}
	}

	private void MostrarPlano() {
		try {
			
			Intent msgIntent = new Intent(this, ActivityPlagasPlanos.class);
			// A completed part opens the plans both read-only and marked as completed.
			msgIntent.putExtra("SoloLectura", _ParteServCompl);
			msgIntent.putExtra("Completado", _ParteServCompl);
			msgIntent.putExtra("IdParteServicio", _objParteServicio.idInterno);
			// Pasar los id de Parte al abrir los
			// planos
			msgIntent.putStringArrayListExtra("IdPartes",
					partesServiciosSeleccionados);
			// En la primera apertura se limpia la tarea de los planos
			if (_CargaInicialPlanos) {
				_CargaInicialPlanos = false;
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
			}
			startActivity(msgIntent);

		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarPlano.", e);
		}
	}
	
	private class HiloDescargarSitios implements Runnable {
		private ObjWsFiltrosSitios _filtros;
		private CleanTECApp _app;

		public HiloDescargarSitios(CleanTECApp _myApp, ObjWsFiltrosSitios filtros) {
			_app = _myApp;
			_filtros = filtros;
		}

		@Override
		public void run() {
			// Baja la prioridad de este hilo
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			ActualizarDatosCache();
		}

		// Descargar los sitios/ficheros si hay conexion
		public void ActualizarDatosCache() {
			try {
				Thread.currentThread().setName( "ActivityDetallePartesServicios.ActualizarDatosCache.");
				if (_app == null)
					return;
				if (_app.DBVersion() <= 0)
					return;
				// Si no hay internet no continuar
				if (!_app.CheckInternet())
					return;
				// Notifications are disabled only after the checks above pass.
				// Hilo_resultadoDescargaSitios turns them back on once the wait ends.
				getApp().setDesactivarNotificacionesEstado(true);
				_app.wsCl().datosTabla("DescargaManual_Sitios_Ficheros", true, true, "", _filtros);
			} catch (Exception e) {
				if (_app != null) {
					_app.Log().LogError("Error ActivityDetallePartesServicios.HiloDescargarSitios.ActualizarDatosCache.",	e);
				}
			}
		}
	}

	// Esperar a que termine la descarga de sitios y lanzar
	// la carga del resultado en pantalla
	private class Hilo_estadoDescargaSitios implements Runnable {
		private boolean _con_errores;

		public Hilo_estadoDescargaSitios() {
		}

		@Override
		public void run() {
			try {
				// Counting only gets 90 s and a full download gets 600 s. If the count is already
				// non-negative before the loop, nothing waits and the result is reported without
				// errors.
				int segundosFromServer = 90;
				if (!_filtroSitios.SoloContar)
					segundosFromServer = 600;
				// Recuperar el tiempo actual
				long timeini = SystemClock.elapsedRealtime();
				// Esperar a que termine de descargar
				while (getApp()
						.get_CuentaSitiosDescarga() < 0) {
					// Esperar a que la descarga termine...
					Thread.sleep(5000);

					// A count of -2 means the download failed. Any other negative value means it
					// is still running, so the loop keeps waiting.
					if (getApp()
							.get_CuentaSitiosDescarga() == -2) {
						_con_errores = true;
						break;
					}

					if (getApp()
							.get_CuentaSitiosDescarga() >= 0) {
						_con_errores = false;
						break;
					}

					// Tiempo transcurrido en milisegundos
					long timefin = SystemClock.elapsedRealtime();
					// The elapsed value is in milliseconds, so the limit is the seconds value
					// times 1000: 90 s gives 90000 ms and 600 s gives 600000 ms. Because the check
					// runs only after each 5 s sleep, the real wait can overrun the limit by up to
					// 5 s.
					long segundosTranscurridos = timefin - timeini;
					if (segundosTranscurridos > (segundosFromServer * 1000)) {
						_con_errores = true;
						break;
					}
				}
				// Actualizar la ventana con el resultado del proceso.
				runOnUiThread(new Hilo_resultadoDescargaSitios(_con_errores));

			} catch (Exception ex) {
				getApp().Log()
						.LogError(
								"Error ActivityDetallePartesServicios.Hilo_estadoDescargaSitios.",
								ex);
			}
		}
	}

	// Rehabilitar las notificaciones y cargar el grid con los ficheros descargados...
	private class Hilo_resultadoDescargaSitios implements Runnable {
		private boolean _con_errores;

		public Hilo_resultadoDescargaSitios(boolean con_errores) {
			_con_errores = con_errores;
		}

		@Override
		public void run() {
			// Re-enables the status notifications that HiloDescargarSitios disabled before
			// requesting the download.
			try {
				// Rehabilitar notificaciones de estado
				getApp().setDesactivarNotificacionesEstado(false);
				// Cargar el grid con los ficheros
				CargarGridFicheros_Sitio();
			} catch (Exception ex) {
				getApp().Log()
						.LogError(
								"Error ActivityDetallePartesServicios.Hilo_resultadoDescargaSitios.",
								ex);
			}
		}
	}

}
