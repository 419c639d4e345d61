package syrador.ad.cleantec.plagas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.DatePicker;
import android.widget.EditText;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.FechaVacia;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.ValorSeleccionadoListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityPlagasDetalle extends BaseActivity {

    private boolean _soloIncidenciasParte = true;

	private int _GridSize = -1;
	private boolean _cerrarAct = false;
	private boolean _confAcc = false;
	private boolean _MostrarParteServicioAmpliado = false;
	private boolean _act_en_pausa = false;
	private boolean _InstanceState = false;
	private int _tiposervicio_alta_punto_control= 0;
	private int _tiposervicio_diagnostico_situacion= 0;
	private int _tiposervicio_gestion_punto_control= 0;
	private int _tiposervicio_certificado_punto_control= 0;
	private boolean _SoloLectura = false;
	private boolean _ParteServCompl = false;
	private ObjParteServicio _objParteServicio = new ObjParteServicio();
	private ArrayList<String> partesServiciosSeleccionados = null;
	private int _tipoServicioPartes = 0;

	private final int _ixTab_PartesServ;
	private final int _ixTab_Actividad;
	private final int _ixTab_Incd;
	private final int _ixTab_Observ;
	private final int _ixTab_Fichr;
	private final int _ixTab_Otros;
	private final int _ixTab_FlTipSrv;
	private MyAdapterTable _adptPartesServicios = null;
	private MyAdapterTable _adptServicios = null;

	public ActivityPlagasDetalle() {
		super();

		// Fixed tab positions, 0 to 6. Code that uses these must follow this tab order.
		_ixTab_PartesServ = 0;
		_ixTab_Actividad = 1;
		_ixTab_Incd = 2;
		_ixTab_Observ = 3;
		_ixTab_Fichr = 4;
		_ixTab_Otros = 5;
		_ixTab_FlTipSrv = 6;
	}

	private MyAdapterTable _adptDetalle = null;
    private MyAdapterTable _adptActividad = null;
	private boolean _ocultIncd = false;
    private MyAdapterTable  _adptIncd = null;

    private String _currentRowGuidInc = "";
    private int _currentTipoServicioInc = 0;
    private int _currentTipInc = 0;
    private int _currentGrupoTiposIncidencias = 0;
    /**
     * Starts as the FechaVacia date, never null, so code that reads it does not need a null check.
     */
    private Date _currentFechaPrevistaFinInc = new FechaVacia().getDate();

    private Dialog _diagTipIncd = null;
    EditText _tFlt_diagTipIncd = null;
    private MyAdapterTable _adptTipIncd= null;
    private String _fltGrupIncd = "";

    private Dialog _diagGrupIncd = null;
    EditText _tFlt_diagGrupIncd = null;
    private MyAdapterTable _adptGrupIncd = null;

    private Dialog _diagTipServIncd = null;
    EditText _tFlt_diagTipServIncd = null;
    private MyAdapterTable _adptTipServIncd = null;

    private boolean _ocultObserv = false;

	private long _lImgClick = 0;
    private boolean _ocultFicheros = false;
    private boolean _camaraSamsung = false;
    private boolean _guarFotSinConf = false;
    private MyAdapterTable _adptFlTpServ = null;
    private MyAdapterTable _adptFlSit = null;

    private boolean _onPause = false;



    /**
     * Request codes must stay distinct from each other so each returned result can be matched to
     * the request that started it.
     */
    private final static int rqCode_Foto = 1888;
    private final static int rqCode_Firma = 1889;
    private final static int rqCode_FotoIncd = 1885;
    private final static int rqCode_FotoServSel = 41002;
    private final static int rqCode_ListadoSitioContacto = 2302;
    private final static int rqCode_ModSitioContacto = 2303;
    /**
     * Dialog id for the planned incident end date picker.
     */
    private static final int FECHAPREVISTAFININCIDENCIA_DIALOG_ID = 3;

    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // Only the positive button closes the screen. setResult must come before finish()
                // so the caller receives RESULT_CANCELED.
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                finish();
                System.gc();
            }
        }
    };

    DialogInterface.OnClickListener resultGuardarParteServicio = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            // Saving runs only on the positive button. Any other button leaves the service report
            // untouched.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                    GuardarParteServicio();
            }
        }
    };

    private ValorSeleccionadoListener valActSelect= new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String item) {
            // Selections here are ignored while _soloIncidenciasParte is true, which is its
            // starting value. A null item is also ignored.
            if (item != null && !_soloIncidenciasParte) ActividadIncidenciaSeleccionada(item);
        }
    };

    private ValorSeleccionadoListener valIncdSelect = new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String item) {
            if (item != null) IncidenciaSeleccionada(item);
        }
    };

    private DatePickerDialog.OnDateSetListener mFechaPrevistaFinIncidenciaSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            // Calendar.getInstance() starts from the current time, so only the date changes and
            // the hour, minutes and seconds of the moment of picking are kept. The DatePicker
            // month is 0-based like Calendar's, so it passes straight through: picking 15 March
            // gives month 2.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // The date is stored before the refresh calls, because both of them read it.
            _currentFechaPrevistaFinInc = c.getTime();
            MostrarFechaPrevistaFinIncidencia();
            setButtonBackGroundColorReadyFechaPrevistaFinIncidencia();
        }
    };

    private boolean _imgCambiada = false;
    private boolean _imgRotada = false;
    private int _currentNumFl = 0;
    private Bitmap _currentBmp = null;
    private String _pathBmp = "";
    private String _pathFlSel = "";
    private boolean _esFirma = false;
    private boolean _flNoImg = false;
    private String _nombreFichero = "";

    DialogInterface.OnClickListener resultReiniciarDiagnostico = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            // Only the positive button clears the diagnosis.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                BorrarDiagnostico();
            }
        }
    };

    DialogInterface.OnClickListener resultReiniciarCertificado = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            // Only the positive button clears the certificate.
            if (button == DialogInterface.BUTTON_POSITIVE) {
                BorrarCertificado();
            }
        }
    };

    private ValorSeleccionadoListener valFlTipSrvSelect= new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String item) {
            if (item != null) AbrirFicheroTipoServicio(item);
        }
    };

    private ValorSeleccionadoListener valFlSitioSelect = new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String item) {
            if (item != null) AbrirFicheroSitio(item);
        }
    };

}
