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
    private MyAdapterTable _adptFlSit=null;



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

}
