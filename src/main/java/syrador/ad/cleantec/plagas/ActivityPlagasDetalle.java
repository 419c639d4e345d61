/*
 * Drives a detail screen for one or several service reports, each picked as a "Serie/Numero"
 * string, where a technician records incidents per service type, attaches photos, signatures and
 * other files, and opens reference documents of the service type or site. The report lives in
 * memory as _objParteServicio. Every grid is rebuilt from that object or from the local database
 * by composing SQL text, often a UNION of literal SELECTs, and handing it to a MyAdapterTable.
 * Edits change only the in-memory object until GuardarParteServicio stores it; meanwhile onPause
 * serializes it to a private file that onCreate or onRestoreInstanceState read back. Camera,
 * signature, picker and contact screens return through onActivityResult, keyed by request code,
 * and most edit handlers stop early when the report is completed.
 */
package syrador.ad.cleantec.plagas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.DatePicker;
import android.widget.EditText;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.FechaVacia;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.ValorSeleccionadoListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import syrador.ad.cleantec.Objetos.ObjInfoActividad;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import syrador.ad.cleantec.Objetos.ColumnaValorColor;
import syrador.ad.cleantec.Objetos.ObjFiltroPartesServicios;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import android.provider.MediaStore;
import android.widget.Spinner;
import androidx.core.content.FileProvider;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import java.util.List;
import java.util.UUID;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import syrador.ad.cleantec.ActivityFirma;
import java.util.LinkedList;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Base64;
import syrador.ad.cleantec.SimpleFileDialog;
import syrador.ad.cleantec.rowTable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.ActivityLTabla;
import syrador.ad.cleantec.ActivitySitioContacto;
public class ActivityPlagasDetalle extends BaseActivity {

    /**
     * When true, taps on the activity grid are ignored by valActSelect. For a single report, the
     * service-type dialog then lists only the report's own service type and leaves out the UNION
     * with the service types of its pending services.
     */
    private boolean _soloIncidenciasParte = true;

	/**
	 * Row-size setting shared by every grid in this screen. The value -1 means it has not been
	 * read yet, so each loader fetches Term_GridSize the first time it runs and later loaders
	 * reuse the stored value.
	 */
	private int _GridSize = -1;
	/**
	 * Set by QuitarLastActivity when the screen is closing. Once it is true, onResume stops
	 * recording this screen as last_activity, and both the save and the restore of the serialized
	 * report return early. This keeps the onPause that follows a close from writing back the file
	 * that was just deleted.
	 */
	private boolean _cerrarAct = false;
	/**
	 * When true, Cancel and Back ask for confirmation before closing.
	 * CargarDatosParteServicioSoloLectura resets it to false, so a read-only view closes straight
	 * away.
	 */
	private boolean _confAcc = false;
	/**
	 * Selects the extended incident layout. With it, the rating row is hidden, the planned end
	 * date row is shown and the incident grid gains Unidades and PrevistaFin columns. Without it,
	 * the date row is hidden instead.
	 */
	private boolean _MostrarParteServicioAmpliado = false;
	private boolean _act_en_pausa = false;
	/**
	 * True when onCreate was given a saved bundle. The unforced restore called at the end of
	 * onCreate then returns at once, and onRestoreInstanceState, which the platform runs after
	 * onCreate on recreation, performs the forced restore instead.
	 */
	private boolean _InstanceState = false;
	/**
	 * Service-type codes read from the wsad_skpl parameters for the four control-point services. A
	 * value of 0 adds no filter. A positive code is left out of activity listings and of the
	 * service-type dialog, and the diagnosis and certificate codes decide which tasks the two
	 * reset buttons delete.
	 */
	private int _tiposervicio_alta_punto_control= 0;
	private int _tiposervicio_diagnostico_situacion= 0;
	private int _tiposervicio_gestion_punto_control= 0;
	private int _tiposervicio_certificado_punto_control= 0;
	/**
	 * Comes from the SoloLectura extra. With it, or with a completed report, onCreate skips the
	 * persisted working copy and locks the controls through CargarDatosParteServicioSoloLectura.
	 */
	private boolean _SoloLectura = false;
	/**
	 * True for a completed report. Almost every edit handler and capture method checks it and
	 * returns, and the report-list query and ListadoActividades use it to read completed data.
	 */
	private boolean _ParteServCompl = false;
	/**
	 * Report being edited, shared by all grids and handlers. RecuperarParteServicioPersistente
	 * replaces the whole instance with the deserialized one, so any reference kept to the old
	 * object stops reflecting what the screen shows.
	 */
	private ObjParteServicio _objParteServicio = new ObjParteServicio();
	/**
	 * Selected reports as "Serie/Numero" strings, e.g. "A/125". Exactly one entry enables saving
	 * and activity selection. More than one hides the save button and makes
	 * ActividadIncidenciaSeleccionada return early. The list becomes a SQL filter through
	 * condicionFiltroSQLPartesServiciosSeleccionados.
	 */
	private ArrayList<String> partesServiciosSeleccionados = null;
	/**
	 * Service type shared by all selected reports, or 0 when they have none or several. An
	 * incident of this type counts as global: saving any incident while one exists removes the
	 * incidents of other types and zeroes the global ones' units.
	 */
	private int _tipoServicioPartes = 0;

	/**
	 * Tab positions in the order NuevaPestana adds them in onCreate. Elsewhere the class uses the
	 * literal indexes 2, 3, 4 and 6 rather than these fields, so reordering the tabs means
	 * changing both places.
	 */
	private final int _ixTab_PartesServ;
	private final int _ixTab_Actividad;
	private final int _ixTab_Incd;
	private final int _ixTab_Observ;
	private final int _ixTab_Fichr;
	private final int _ixTab_Otros;
	private final int _ixTab_FlTipSrv;
	private MyAdapterTable _adptPartesServicios = null;
	private MyAdapterTable _adptServicios = null;

	/**
	 * Assigns each final tab index once, which Java requires of every blank final field in each
	 * constructor.
	 */
	public ActivityPlagasDetalle() {
		super();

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

    /**
     * RowGuid of the incident loaded in the editor. Empty means the next save creates a new
     * incident, and both BorrarIncidencia and FotoIncidencia do nothing.
     */
    private String _currentRowGuidInc = "";
    /**
     * Service type, incident type and incident group of the incident in the editor.
     * GuardarIncidencia saves nothing while either the service type or the incident type is 0 or
     * less.
     */
    private int _currentTipoServicioInc = 0;
    private int _currentTipInc = 0;
    private int _currentGrupoTiposIncidencias = 0;
    /**
     * Planned end date in the editor. It starts as the FechaVacia date, and the display, picker
     * and grid code all treat a year of 1900 or earlier as no date.
     */
    private Date _currentFechaPrevistaFinInc = new FechaVacia().getDate();

    /**
     * Incident-type picker: the dialog, its filter box and its grid adapter. Cancel and Accept
     * both null the dialog and the adapter, so every opening builds a new adapter with fresh SQL.
     */
    private Dialog _diagTipIncd = null;
    EditText _tFlt_diagTipIncd = null;
    private MyAdapterTable _adptTipIncd= null;
    /**
     * Incident-group code chosen in the group picker. It is applied as a LIKE prefix to the
     * incident-type query. Empty means no group filter, and it is reset every time the type picker
     * opens.
     */
    private String _fltGrupIncd = "";

    /**
     * Incident-group picker, opened from inside the type picker. Closing it nulls the dialog and
     * adapter, like the other pickers.
     */
    private Dialog _diagGrupIncd = null;
    EditText _tFlt_diagGrupIncd = null;
    private MyAdapterTable _adptGrupIncd = null;

    /**
     * Service-type picker for the incident editor. It has the same lifecycle as the other pickers.
     */
    private Dialog _diagTipServIncd = null;
    EditText _tFlt_diagTipServIncd = null;
    private MyAdapterTable _adptTipServIncd = null;

    /**
     * Visibility switches read from terminal parameters in onCreate: the observations tab (index
     * 3) here and the attachments tab (index 4) through _ocultFicheros.
     */
    private boolean _ocultObserv = false;

	/**
	 * Zero means no click is pending. Both the double-click branch and the delayed rotation reset
	 * it to zero when they act, so only one of them handles a given click.
	 */
	private long _lImgClick = 0; //indica la hora del ultimo click en la imagen (para el click Largo en la img)
    private boolean _ocultFicheros = false;
    /**
     * Set when a capture intent resolves to the manufacturer's own camera package. It is then
     * copied into the application, so instance-state save and restore also run for that camera,
     * with a 16-second restore window.
     */
    private boolean _camaraSamsung = false;
    /**
     * When true, a camera photo for attachments (request 1888) is stored as a file entry as soon
     * as it returns, without pressing save.
     */
    private boolean _guarFotSinConf = false;
    /**
     * Adapters of the two reference-file grids on tab 6. The value of each row is the hidden
     * rowguid in column 4.
     */
    private MyAdapterTable _adptFlTpServ = null;
    private MyAdapterTable _adptFlSit = null;

    private boolean _onPause = false;



    /**
     * Request codes for startActivityForResult. The launchers and onActivityResult compare against
     * the literal numbers, which must stay equal to these constants; 41002 is the gallery picker.
     */
    private final static int rqCode_Foto = 1888;
    private final static int rqCode_Firma = 1889;
    private final static int rqCode_FotoIncd = 1885;
    private final static int rqCode_FotoServSel = 41002;
    private final static int rqCode_ListadoSitioContacto = 2302;
    private final static int rqCode_ModSitioContacto = 2303;
    /**
     * Id passed to MostrarDialogo to open the planned end date picker.
     */
    private static final int FECHAPREVISTAFININCIDENCIA_DIALOG_ID = 3;

    /**
     * Bound to both Yes and No of the cancel dialog. Only the positive button acts, so No just
     * dismisses the dialog. Yes clears last_activity and the serialized file before finishing with
     * RESULT_CANCELED.
     */
    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                finish();
                System.gc();
            }
        }
    };

    /**
     * Bound to both buttons of the save dialog. Only Yes calls GuardarParteServicio.
     */
    DialogInterface.OnClickListener resultGuardarParteServicio = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                    GuardarParteServicio();
            }
        }
    };

    /**
     * Receives column 0 of the activity grid, "CodigoTipoServicio/RowGuid". It is ignored while
     * _soloIncidenciasParte is true.
     */
    private ValorSeleccionadoListener valActSelect= new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String item) {
            if (item != null && !_soloIncidenciasParte) ActividadIncidenciaSeleccionada(item);
        }
    };

    /**
     * Receives the RowGuid in column 0 of the incident grid and loads that incident into the
     * editor.
     */
    private ValorSeleccionadoListener valIncdSelect = new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String item) {
            if (item != null) IncidenciaSeleccionada(item);
        }
    };

    /**
     * Receives the date chosen for the incident's planned end. DatePicker months are zero-based,
     * the same convention Calendar.set uses, so the values pass through unchanged.
     */
    private DatePickerDialog.OnDateSetListener mFechaPrevistaFinIncidenciaSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            // Calendar.getInstance starts at the current moment, so only year, month and day
            // change and the stored date keeps the current time of day.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            _currentFechaPrevistaFinInc = c.getTime();
            MostrarFechaPrevistaFinIncidencia();
            // Resets the button background to white once a date has been chosen.
            setButtonBackGroundColorReadyFechaPrevistaFinIncidencia();
        }
    };

    /**
     * _imgCambiada marks that the shown image differs from the stored file and must be regenerated
     * on save. _imgRotada is passed along with it to GenerarFicheroImagen.
     */
    private boolean _imgCambiada = false;
    private boolean _imgRotada = false;
    /**
     * Number of the file entry shown in the panel. 0 means a new, unsaved capture or selection,
     * which the next save appends. -1 comes from the placeholder entry of the combo.
     */
    private int _currentNumFl = 0;
    /**
     * Bitmap override that is only ever reset to null in this class. Because of that,
     * GuardarFichero and RotarFoto fall back to the ImageView's bitmap.
     */
    private Bitmap _currentBmp = null;
    /**
     * _pathBmp is the image file on disk behind the panel, empty when there is none. _pathFlSel
     * holds a picked non-image file. Both feed RutaFichero on save.
     */
    private String _pathBmp = "";
    private String _pathFlSel = "";
    /**
     * _esFirma marks a signature image. _flNoImg marks a non-image attachment, which is saved as
     * TipoFichero 0 and opened instead of rotated on tap.
     */
    private boolean _esFirma = false;
    private boolean _flNoImg = false;
    /**
     * Display name of the loaded file. AbrirFicheroFoto uses it to pick a MIME type when _pathBmp
     * has no extension, and it is cleared whenever a new image path is set.
     */
    private String _nombreFichero = "";

    /**
     * Yes-only handlers for the diagnosis and certificate reset dialogs; No on either just closes
     * the dialog.
     */
    DialogInterface.OnClickListener resultReiniciarDiagnostico = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                BorrarDiagnostico();
            }
        }
    };

    DialogInterface.OnClickListener resultReiniciarCertificado = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int button) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                BorrarCertificado();
            }
        }
    };

    /**
     * Open the reference file whose rowguid a grid row supplies: service-type files here, site
     * files in the next listener.
     */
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


    /**
     * Builds the whole screen in one pass. It reads terminal parameters, resolves which reports to
     * show from the intent, creates the tabs, wires every button and loads the grids. It then
     * loads either the persisted working copy or the read-only view. Any exception stops the
     * remaining setup and is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            // Locks the screen to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The bundle content itself is discarded. Only the fact that a bundle existed is kept
            // in _InstanceState, and state comes back from the serialized file and
            // ObjInfoActividad instead.
            if (savedInstanceState != null) {
                savedInstanceState.clear();
                _InstanceState = true;
            }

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
            // Read with literal parameter keys. A zero value disables the matching exclusion in
            // ListadoActividades and in the service-type dialog.
            _tiposervicio_diagnostico_situacion = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_diagnostico_situacion");
            _tiposervicio_gestion_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_gestion_punto_control");
            _tiposervicio_certificado_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_certificado_punto_control");

            // If either module is disabled, the screen asks to close. finish() only schedules
            // that, so the rest of onCreate still runs before the activity goes away.
            if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios) == false)
                    || (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes) == false)) {
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                finish();
                System.gc();
            }

            // PARAMETROS (Entrada):
            if (partesServiciosSeleccionados == null) {
                // Guarantees a non-null list before the extras are read, so the size checks below
                // never meet null.
                partesServiciosSeleccionados = new ArrayList<>();
            }
            boolean LeerIntentParams = true;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("Completado"))
                    _ParteServCompl = extras.getBoolean("Completado");

                if (extras.containsKey("SoloLectura"))
                    _SoloLectura = extras.getBoolean("SoloLectura");

                // A positive IdParteServicio names a report already stored in the terminal. It is
                // loaded whole and becomes the single selection, and the IdPartes list is then
                // ignored.
                if (extras.containsKey("IdParteServicio")) {
                    int IdParteServicio = extras.getInt("IdParteServicio");
                    if (IdParteServicio > 0) {
                        _objParteServicio = getApp().dtPartesServicios().getRegistroParteServicio(IdParteServicio);
                        partesServiciosSeleccionados.add(_objParteServicio.Serie + "/" + String.valueOf(_objParteServicio.Numero));
                        LeerIntentParams = false;
                    }
                }

                // For pending reports, the selection arrives as IdPartes. With exactly one entry,
                // e.g. "A/125", it is split into serie "A" and number 125 to load the pending
                // record. With several entries, _objParteServicio stays the instance made at field
                // initialisation, and only the grids filtered by the selection show data.
                if ((LeerIntentParams) && (!_ParteServCompl)) {
                    // Partes recibidos en el Intent (Serie/Numero):
                    partesServiciosSeleccionados = getIntent().getStringArrayListExtra("IdPartes");
                    if (partesServiciosSeleccionados == null) {
                        partesServiciosSeleccionados = new ArrayList<>();
                    }

                    if (partesServiciosSeleccionados.size() == 1) {
                        // Intentaremos recuperar la informacion del ParteServicio entregado:
                        String idPart = partesServiciosSeleccionados.get(0);
                        if (idPart.contains("/")) {
                            String[] seNu = idPart.split("/");
                            if (seNu.length == 2) {
                                String serie = seNu[0];
                                int numero = Integer.parseInt(seNu[1]);

                                _objParteServicio = _app.dtPartesServicios().getRegistroParteServicioPendiente(serie, numero);
                            }
                        }
                    }
                }
            }

            // Needs the selection and _objParteServicio.idInterno, both settled above, because its
            // query filters on the selected reports and picks its table from idInterno.
            _tipoServicioPartes = tipoServicioPartes();

            mTabHost = (TabHost) findViewById(R.id.tabhost);
            mTabHost.setup();

            // The order here defines the tab indexes used everywhere: 0 visit, 1 activity, 2
            // incidents, 3 observations, 4 attachments, 5 others, 6 reference files.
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

            // Child indexes 2, 3 and 4 are the incidents, observations and attachments tabs added
            // above.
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

                        // Completed reports cannot be saved. Otherwise a confirmation dialog leads
                        // to GuardarParteServicio.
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

                        // A completed report closes without confirmation or saving.
                        if (_ParteServCompl) {
                            QuitarLastActivity();
                            setResult(RESULT_CANCELED);
                            finish();
                            System.gc();
                            return;
                        }

                        // With confirmations on, ConfirmarCancelar asks first. Otherwise the
                        // screen closes with RESULT_CANCELED, and QuitarLastActivity discards the
                        // serialized working copy.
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

                // Starts disabled. CargarIncidencia enables it only once an existing incident is
                // loaded, because FotoIncidencia needs a non-empty RowGuid to link the photo to.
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
                // Disabled until an existing incident is loaded, for the same reason as the photo
                // button.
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

                        MostrarDialogo(FECHAPREVISTAFININCIDENCIA_DIALOG_ID);
                    }
                });
            }

            // The extended layout shows the planned end date and hides the rating row. The
            // standard layout does the reverse.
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

            // When all selected reports share one service type, the incident editor starts with
            // that type chosen, and the incident-type button is reset to match.
            if (_MostrarParteServicioAmpliado)
                if (_tipoServicioPartes > 0)
                    TipoServicioIncidenciaServicioSeleccionada(_tipoServicioPartes);

            // ************************************************************************
            // **** Observaciones:
            // ************************************************************************

            EditText txtObserv = (EditText) findViewById(R.id.txtObserv);
            // Observations are copied back into the report only when it is saved, and they are
            // read from this field.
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

            ImageButton btFirmar = (ImageButton) findViewById(R.id.btFirmar);
            if (btFirmar != null) {
                // The signature button has no completed-report check here; CapturarFirma makes
                // that check itself.
                btFirmar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CapturarFirma();
                    }
                });
            }

            // Browsing for arbitrary files is offered only when Term_SelectFicheros is set.
            // Otherwise the button is hidden and gets no listener.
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

            // The gallery picker returns through onActivityResult with code 41002, where the
            // content URI is mapped back to a file path.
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
                        // Double-click test. A second click within 600 ms of the first clears the
                        // timestamp and opens the file, and the rotation scheduled by the first
                        // click then finds zero and does nothing. For example, clicks at 1,000 and
                        // 1,400 ms differ by 400 ms, so the file opens. A lone click rotates after
                        // about 601 ms.
                        if (_lImgClick > 0) {
                            if ((SystemClock.elapsedRealtime() - _lImgClick) < 600) {
                                _lImgClick = 0;

                                AbrirFicheroFoto();
                                return;
                            }
                        }
                        _lImgClick = SystemClock.elapsedRealtime();
                        RotarFotoDiferido();
                    }
                });
            }

            // Fills the attachment combo with nothing selected, keeping the controls disabled when
            // the report has no non-signature files.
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
            if (btContacto != null) {
                // Hidden by default and shown only when contacts may be loaded or modified.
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
                    // Tab 6 is refreshed each time it is opened. Both loaders start by hiding that
                    // tab and show it again if either grid has rows.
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

            // Editable reports take the persisted working copy if one exists. Read-only and
            // completed reports lock the controls and load straight from _objParteServicio.
            if (!_ParteServCompl) {
                if (_SoloLectura == false)
                    RecuperarParteServicioPersistente();
                else
                    CargarDatosParteServicioSoloLectura();
            } else {
                CargarDatosParteServicioSoloLectura();
            }

        } catch (Exception exc) {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.OnCreate.", exc);
        }

    }

    /**
     * Runs after onCreate when the activity is recreated. When screen rotation is allowed or the
     * camera flag is set, it forces the persisted copy back, which onCreate skipped because
     * _InstanceState was true.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        try {

            // Recuperamos.
            if (savedInstanceState != null) {
                savedInstanceState.clear();
            }

            if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) || (getApp().get_CamaraSamsung())) {
                RecuperarParteServicioPersistente(true);

                ObjInfoActividad oInfo = getApp().RecuperarInfoActividad("ActivityPlagasDetalle");
                if (oInfo != null) {
                    // The saved tab and photo path are reused only when the saved state is recent:
                    // under 1 second normally, or under 16 seconds with the camera flag. For
                    // example, a gap of 4,000 ms passes only in the camera case. The path lets the
                    // camera result find the captured file.
                    if (((System.currentTimeMillis() - oInfo.LastMillis) < 1000) || ((System.currentTimeMillis() - oInfo.LastMillis) < 16000 && getApp().get_CamaraSamsung())) {
                        mTabHost.setCurrentTab(oInfo.TabIndex);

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

    /**
     * Under the same condition as the restore, writes the report to its serialized file and stores
     * an ObjInfoActividad. That record holds a timestamp, the current tab and, with the camera
     * flag, the pending capture path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        try {

            // Guardamos.
            if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) || (getApp().get_CamaraSamsung())) {
                GuardarParteServicioPersistente();

                ObjInfoActividad oInfo = new ObjInfoActividad();
                oInfo.NombreActividad = "ActivityPlagasDetalle";
                oInfo.LastMillis = System.currentTimeMillis();
                oInfo.TabIndex = mTabHost.getCurrentTab();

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

    /**
     * Detaches the grid listeners so the adapters no longer call into this activity, and recycles
     * the bitmap shown in the image panel. Failures are swallowed so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {

        try {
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

        super.onDestroy();
    }

  /**
   * Records this screen in the default shared preferences under last_activity unless it is
   * closing. It also imports a file shared into the app through ACTION_SEND.
   */
  public void onResume() {
    super.onResume();
    try {
      _act_en_pausa = false;

      _onPause=false;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.getActivity(this, 0,
          new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      } else {
        PendingIntent.getActivity(this, 0,
          new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
      }

      if (!_cerrarAct) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_activity", this.getClass().getSimpleName()).apply();
        editor.commit();
      }

      if (getIntent()!=null) {
        String action = getIntent().getAction();
        String type = getIntent().getType();
        // A shared stream is imported here. onPause then clears the action, type and extra, so
        // coming back to the screen does not import the same file twice.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
          Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
          if (uri != null) {
            FicheroCompartido(uri);
          }
        }
      }
    } catch (Exception e) {
      _app.Log().LogError("Error ActivityPlagasDetalle.onResume.",e);
    }
  }

  /**
   * Back follows the same confirmation rule as Cancel. Without confirmation, the default back
   * handling closes the screen without QuitarLastActivity, so the serialized copy written by
   * onPause is kept.
   */
  public void onBackPressed() {
    try {
      if (_confAcc) {
        ConfirmarCancelar();
      } else {
        super.onBackPressed();
      }
    }
    catch (IllegalStateException e) {

    } catch (Exception e) {
      _app.Log().LogError("Error ActivityPlagasDetalle.onBackPressed.",e);
    }
  }

  /**
   * Marks the screen as closing, clears last_activity and deletes the serialized working copy,
   * whose name is built from Serie and Numero, e.g. "objParteServicioA-125.ser". Setting
   * _cerrarAct first keeps the onPause that follows from writing the file again.
   */
  private void QuitarLastActivity() {
    try {
      _cerrarAct = true;
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("last_activity", "").apply();
      editor.commit();

      if (_objParteServicio.Numero > 0) {
        String nombreFichero="objParteServicio"+String.valueOf(_objParteServicio.Serie)+"-"+String.valueOf(_objParteServicio.Numero)+".ser";
        File file =getApplicationContext().getFileStreamPath(nombreFichero);
        if (file.exists()) {
          file.delete();
        }
      }
    } catch (Exception e) {
      _app.Log().LogError("Error ActivityPlagasDetalle.QuitarLastActivity.",e);
    }
  }

  /**
   * Saves the working copy every time the screen leaves the foreground, so a recreation or a later
   * start can restore unsaved edits.
   */
  protected void onPause() {
    super.onPause();

    try {
      _act_en_pausa=true;

      GuardarParteServicioPersistente();

      if (getIntent()!=null) {
        String action = getIntent().getAction();
        String type = getIntent().getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
          getIntent().setAction("");
          getIntent().setType("");
          getIntent().removeExtra(Intent.EXTRA_STREAM);
        }
      }

    } catch (Exception e) {
      if (_app!=null) {
        _app.Log().LogError("Error ActivityPlagasDetalle.onPause.", e);
      }
    }
  }


  public void onRestart() {
    super.onRestart();


  }

  /**
   * Dispatches on request code: picked file, camera photo, incident photo, signature, contact list
   * and contact edit. Any exception in a branch is logged and that result is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    Bitmap bmp;
    ImageView imageView;
    EditText leNombFl;
    ImageButton btGuardar;

    try {
      // Seleccionar fichero
      if (requestCode == 41002 && resultCode == RESULT_OK) {
        if (intent == null) {
          return;
        }

        // The picked content URI is turned into a file path through its trailing media id. An
        // empty path makes FicheroSeleccionado return without changing anything.
        String filePath = getRealPathFromDocumentUri(intent.getData());
        FicheroSeleccionado(filePath);
      }

      // Foto
      else if (requestCode == 1888 && resultCode == RESULT_OK ) {
        // The camera may deliver only a thumbnail in the intent or only the file at _pathBmp;
        // either one is enough to go on.
        if (intent != null || !_pathBmp.equals("")) {
          // With photos kept in app memory, the capture is moved into the app captures folder
          // under the same name. The substring from the last slash keeps the slash, so folder +
          // "/name.jpg" is formed. _pathBmp follows the file only if the move succeeds.
          if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp)) {
            if (!_pathBmp.equals("")) {
              File origen = new File(_pathBmp);
              if (origen.exists()) {
                String s = getApp().CarpetaAppCapturas() + _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                File destino = new File(s);

                if (getApp().MoveFile(origen, destino)) {
                  _pathBmp = s;
                  _nombreFichero = "";
                }
              }
            }
          }

          if (!_pathBmp.equals("")) {
            // Shrinks the stored file before it is displayed and saved.
            _app.ReducirImagen(_pathBmp);
          }

          imageView = (ImageView) findViewById(R.id.imgFl);
          if (imageView != null) {
            if (!_pathBmp.equals("")) {
              // Prefers the full file. The "data" extra thumbnail is the fallback when no path was
              // set.
              bmp = CargarFicheroImagen(_pathBmp);
            }
            else {
              bmp = (Bitmap) (intent.getExtras().get("data"));
            }
            // Recycles the previous bitmap before the new one is set, to free its memory at once.
            if (imageView.getDrawable() != null) {
              Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
              if (bitmap != null) {
                bitmap.recycle();
              }
            }
            System.gc();
            imageView.setImageBitmap(bmp);
            _imgCambiada = true;
            _imgRotada = false;
            // A fresh capture is a new entry. Number 0 makes GuardarFichero append it, and the
            // name box is cleared for input.
            _currentNumFl = 0;
            _esFirma = false;
            _flNoImg = false;

            btGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
            if (btGuardar != null) {
              btGuardar.setEnabled(true);
            }

            leNombFl = (EditText) findViewById(R.id.txtFlNomb);
            if (leNombFl != null) {
              leNombFl.setText("");
              leNombFl.setEnabled(true);
            }

            if (_guarFotSinConf) {
              GuardarFichero();
            }
          }
        }
      }

      // Foto de plagas: se guarda junto con la incidencia
      else if (requestCode == 1885 && resultCode == RESULT_OK ) {
        // Handled like a camera photo, except that the image is always saved and then linked to
        // the incident being edited.
        if (intent != null || !_pathBmp.equals("")) {
          if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp)) {
            if (!_pathBmp.equals("")) {
              File origen = new File(_pathBmp);
              if (origen.exists()) {
                String s = getApp().CarpetaAppCapturas() + _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                File destino = new File(s);

                if (getApp().MoveFile(origen, destino)) {
                  _pathBmp = s;
                  _nombreFichero = "";
                }
              }
            }
          }

          if (!_pathBmp.equals("")) {
            _app.ReducirImagen(_pathBmp);
          }

          imageView = (ImageView) findViewById(R.id.imgFl);
          if (imageView != null) {
            if (!_pathBmp.equals("")) {
              bmp = CargarFicheroImagen(_pathBmp);
            }
            else {
              bmp = (Bitmap) (intent.getExtras().get("data"));
            }
            if (imageView.getDrawable() != null) {
              Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
              if (bitmap != null) {
                bitmap.recycle();
              }
            }
            System.gc();
            imageView.setImageBitmap(bmp);
            _imgCambiada = true;
            _imgRotada = false;
            _currentNumFl = 0;
            _esFirma = false;
            _flNoImg = false;

            btGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
            if (btGuardar != null) {
              btGuardar.setEnabled(true);
            }

            leNombFl = (EditText) findViewById(R.id.txtFlNomb);
            if (leNombFl != null) {
              leNombFl.setText("");
              leNombFl.setEnabled(true);
            }

            // GuardarFichero sets _currentNumFl to the new entry's number, so the following call
            // stores that number on the current incident.
            GuardarFichero();
            GuardarIncidencia(_currentNumFl);
          }
        }
      }

      // Firma
      else if (requestCode == 1889 && resultCode == RESULT_OK ) {
        if (intent != null) {
          // The signature screen returns either PNG bytes under "firma" or, under "borrar_firma",
          // an ObjTareaFichero naming a file to delete.
          Object faux = intent.getExtras().get("firma");
          Object borrarFaux = intent.getExtras().get("borrar_firma");

          if (faux != null) {
            byte[] buffer = (byte[]) faux;
            imageView = (ImageView) findViewById(R.id.imgFl);
            if (imageView != null) {
              if (imageView.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null) {
                  bitmap.recycle();
                }
              }
              System.gc();

              // The bytes are written to a timestamped .png in the captures folder so the file
              // entry has a real path. The same bytes are decoded again for display.
              SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
              String nombre = sdf.format(new Date()) + ".png";

              _pathBmp = _app.CarpetaCapturas() + "/" + nombre;
              _nombreFichero = "";
              BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(_pathBmp));
              bos.write(buffer);
              bos.flush();
              bos.close();

              imageView.setImageBitmap(BitmapFactory.decodeByteArray(buffer,0,buffer.length));
              _imgCambiada = true;
              _imgRotada = false;
              _currentNumFl = 0;
              _esFirma = true;
              _flNoImg = false;

              btGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
              if (btGuardar != null) {
                btGuardar.setEnabled(true);
              }

              leNombFl = (EditText) findViewById(R.id.txtFlNomb);
              if (leNombFl != null) {
                leNombFl.setText("");
                leNombFl.setEnabled(true);
              }

              GuardarFichero();
            }
          } else if (borrarFaux != null) {
            // Deleting reuses BorrarFichero by pointing _currentNumFl at the returned file number.
            ObjTareaFichero tareaFichero = (ObjTareaFichero) borrarFaux;
            _currentNumFl = tareaFichero.NumFichero;
            BorrarFichero();
          }
        }
      }

      // Edicion de contacto
      else if (requestCode == 2302) {
        if (resultCode == RESULT_OK) {
          if (intent!=null) {
            // The contact list returns the chosen contact number as text under "value". Only
            // numeric values open the edit screen.
            String valS = intent.getStringExtra("value");
            if (getApp().isNumeric(valS)) {
              int contactoOrden = Integer.parseInt(intent.getStringExtra("value"));
              ModificarContacto(contactoOrden);
            }
          }
        }
      }

      // Contactos
      else if (requestCode == 2303) {
        // After editing, the list is reopened whether the edit was accepted or cancelled.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
          MostrarLContactos();
        }
      }
    } catch(Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.onActivityResult.", e);
    }
  }

  /**
   * Both buttons share resultCancelar, which acts only on Yes.
   */
  private void ConfirmarCancelar() {
    try {
      new AlertDialog.Builder(this)
        .setMessage("¿Desea Cancelar?")
        .setPositiveButton("Si", resultCancelar)
        .setNegativeButton("No", resultCancelar)
        .show();
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.ConfirmarCancelar.", e);
    }
  }

  /**
   * Stores the single selected report. It requires exactly one selection and a positive Numero,
   * starts the report if needed, copies the observations text and saves. It then broadcasts the
   * new pending count and closes with RESULT_OK. The close happens even if the save returns false;
   * only the broadcast depends on the result.
   */
  private void GuardarParteServicio() {
    try {
      if (partesServiciosSeleccionados==null) {
        return;
      } else if (partesServiciosSeleccionados.size() != 1) {
        return;
      } else {
        if (partesServiciosSeleccionados.size()==1) {
          if ((_objParteServicio==null) || (_objParteServicio.Numero<=0)) {
            return;
          }
          IniciarParte();

          EditText leObs= (EditText) findViewById(R.id.txtObserv);
          if (leObs!=null) {
            _objParteServicio.Observaciones = leObs.getText().toString();
          }

          boolean guardado=getApp().dtPartesServicios().GuardarParteServicio(_objParteServicio);
          if (guardado) {
            // The broadcast carries the recount of pending reports under the "pendientes" extra.
            Intent i = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
            i.putExtra("pendientes",getApp().dbFunc().CuentaPartesServiciosPendientes());
            getApp().sendBroadcast(i);
          }
        }

        // QuitarLastActivity runs before finish, so the serialized working copy is deleted and
        // onPause does not write it again.
        QuitarLastActivity();
        setResult(RESULT_OK);
        finish();
        System.gc();
      }
    } catch (SecurityException ex) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicio.", ex);
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicio.", e);
    }
  }

  /**
   * An idInterno of -1 marks a report not yet stored in the terminal. Such a report gets the
   * current moment as both date and start time and is saved once. The counter is started and
   * written to the database only if it is not already running.
   */
  private void IniciarParte() {
    try {
      if (_objParteServicio.idInterno == -1) {
        _objParteServicio.Fecha= new Date();
        _objParteServicio.HIni = _objParteServicio.Fecha;

        _app.dtPartesServicios().GuardarParteServicio(_objParteServicio);
      }

      if (!_objParteServicio.ActivoContador()) {
        _objParteServicio.ArrancarContador();
        _app.dtPartesServicios().ActualizarBDContador(_objParteServicio);
      }
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.IniciarParte.", e);
    }
  }

  /**
   * Asks only when exactly one report is selected. With zero or several selected, nothing happens.
   */
  private void ConfirmarGuardarParteServicio() {
    try {
      if (partesServiciosSeleccionados==null) {
        return;
      } else if (partesServiciosSeleccionados.size() != 1) {
        return;
      } else {
        new AlertDialog.Builder(this)
          .setMessage("¿Desea Guardar el Parte de Servicio?")
          .setPositiveButton("Si", resultGuardarParteServicio)
          .setNegativeButton("No", resultGuardarParteServicio)
          .show();
      }
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.ConfirmarGuardarParteServicio.", e);
    }
  }

  /**
   * Opens the date picker for the given id. It starts at today unless the incident already has a
   * planned end date with a year after 1900, the same test the display uses for an unset date.
   */
  private void MostrarDialogo(int id) {
    try {
      int ano;
      int mes;
      int dia;

              /* use the current date as the default date in the picker */
      Calendar c = Calendar.getInstance();
      ano = c.get(Calendar.YEAR);
      mes = c.get(Calendar.MONTH);
      dia = c.get(Calendar.DAY_OF_MONTH);

      switch (id) {
        // Fecha prevista de fin de incidencia
        case FECHAPREVISTAFININCIDENCIA_DIALOG_ID:
          DatePickerDialog dp = null;

          if (_currentFechaPrevistaFinInc != null) {
            Calendar cfecha = Calendar.getInstance();
            cfecha.setTime(_currentFechaPrevistaFinInc);

            if (cfecha.get(Calendar.YEAR) > 1900) {
              c.setTime(_currentFechaPrevistaFinInc);
              ano = c.get(Calendar.YEAR);
              mes = c.get(Calendar.MONTH);
              dia = c.get(Calendar.DAY_OF_MONTH);
            }
          }

          dp = new DatePickerDialog(this, mFechaPrevistaFinIncidenciaSetListener, ano, mes, dia);
          dp.show();
          break;
      }
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogo.", e);
    }
  }

  /**
   * Lists the selected reports using SQL from sqlLPartesServicios, filtered by the selection. The
   * adapter is created once and later only given new SQL and widths. The count label shows the
   * adapter's row count.
   */
  private void CargarGridPartesServicios() {
    try {
      if (_GridSize<0) {
        _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
      }
      String _mSQL;

      ObjFiltroPartesServicios partesServiciosFiltro = new ObjFiltroPartesServicios();
      _mSQL = _app.dbFunc().sqlLPartesServicios(partesServiciosFiltro,
                                                condicionFiltroSQLPartesServiciosSeleccionados(),false,_ParteServCompl);

      TableFixHeaders table =findViewById(R.id.gridPartesServicios);
      if (table == null) {
        return;
      }

      String _ColWidth = getApp().dbFunc().ValorParametro(SqlKeys.Term_LPartesServPend_Anchos);
      String _CWidth;
      if (_ColWidth.length() > 0) {
        // The first six columns are always hidden with zero widths. The parameter supplies widths
        // for the remaining columns, and the literal list is used when the parameter is empty.
        _CWidth = "0;0;0;0;0;0;" + _ColWidth;
      } else {
        _CWidth = "0;0;0;0;0;0;0.5;2;0;1;1;1.5;3;1.5;";
      }

      if (_adptPartesServicios == null) {
        // The last argument is the class name plus this method's name, taken from an anonymous
        // class's enclosing method, e.g. "ActivityPlagasDetalle_CargarGridPartesServicios".
        _adptPartesServicios = new MyAdapterTable(this, this, _mSQL, _CWidth, _GridSize, false,
                                                  this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
        _adptPartesServicios.setColorDefectoPar(R.color.white);
        _adptPartesServicios.setColorDefectoImpar(R.color.white);
      } else {
        _adptPartesServicios.ActualizarSql(_mSQL);
        _adptPartesServicios.SetColWidth(_CWidth);
      }
      table.setAdapter(_adptPartesServicios);

      TextView leCuentaPS=(TextView) findViewById(R.id.lbNumPartesServicios);
      if (leCuentaPS!=null) {
        leCuentaPS.setText(getResources().getString(R.string.msg_cuenta_partes_servicios, _adptPartesServicios.getRowCount()));
      }

    } catch (Exception e) {
      if (_app!=null) {
        _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridPartesServicios.", e);
      }
    }
  }

  /**
   * Shows the planned activity of the selected reports: one total row per service type, each
   * followed by its incidents. Rows are built as a UNION of literal SELECTs from
   * ListadoActividades and ordered by type text, then Orden.
   */
  private void CargarGridActividades() {
    try {
      if (_GridSize<0) {
        _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
      }
      String _mSQL="";
      ArrayList<ObjParteServicioActividad> oActiv;

      TableFixHeaders table = findViewById(R.id.gridActividades);
      if (table == null) {
        return;
      }
      table.setVisibility(View.VISIBLE);

      oActiv = ListadoActividades(_objParteServicio, true,true);

      String campo9=_app.dbFunc().ValorParametro(SqlKeys.Servicios_Campo9);
      if (TextUtils.isEmpty(campo9)) {
        campo9 = "Campo9";
      }

      ObjParteServicioActividad oPSActiv;
      String UdsHec;
      for (Iterator<ObjParteServicioActividad> iterator = oActiv.iterator(); iterator.hasNext();) {
        oPSActiv = iterator.next();
        // Incident rows show their own units. Total rows show planned over remaining: 10 planned
        // with 3 units in incidents gives "10/7".
        if (oPSActiv.CodigoTipoIncidencia > 0) {
          UdsHec = String.valueOf(oPSActiv.Unidades);
        } else {
          UdsHec = String.valueOf(oPSActiv.Unidades) + "/" + String.valueOf(oPSActiv.UnidadesRealizadas);
        }

        if (!_mSQL.equals("")) {
          _mSQL += " UNION ";
        }
        // Las comillas simples de los textos se duplican para que el literal SQL sea valido
        _mSQL += " SELECT  '" + String.valueOf(oPSActiv.CodigoTipoServicio) + "/" + String.valueOf(oPSActiv.RowGuidIncidencia).replace("'", "''") + "' AS IdActividad, " +
                            " "+ String.valueOf(oPSActiv.CodigoTipoServicio) + " AS CodigoTipoServicio, " +
                            " '"+ String.valueOf(oPSActiv.TipoServicio).replace("'", "''") + "' AS Tipo, " +
                            " '"+ UdsHec + "' AS [Uds/Hecho], " +
                            " '"+ String.valueOf(oPSActiv.Campo9).replace("'", "''") + "' AS [" + campo9 + "], " +
                            " "+String.valueOf(oPSActiv.CodigoTipoIncidencia) + " AS TipoIncidencia," +
                            " '"+ String.valueOf(oPSActiv.TipoIncidencia).replace("'", "''") + "' AS Incidencia, " +
                            " '"+ String.valueOf(oPSActiv.FechaPrevistaFinIncidencia).replace("'", "''") + "' AS PrevistaFin, " +
                            " "+String.valueOf(oPSActiv.Orden) + " AS Orden, " +
                            " "+String.valueOf(oPSActiv.ColorIncidencia)+" AS Color ";
      }
      // With no activity, the SQL stays empty and the adapter receives an empty string.
      if (_mSQL.length() > 0) {
        _mSQL = "SELECT * FROM ( "+_mSQL+ " ) T ORDER BY T.Tipo ASC, T.Orden ASC ";
      }

      if (_adptActividad == null) {
        // Las filas con Color = 1 se muestran en rojo.
        ArrayList<ColumnaValorColor> columnas=new ArrayList<ColumnaValorColor>();
        ColumnaValorColor columnaValorColor;
        columnaValorColor=new ColumnaValorColor();
        columnaValorColor.nombreColumna="Color";
        columnaValorColor.valorColumna="1";
        columnaValorColor.colorPar=getResources().getColor(R.color.red3); //red
        columnaValorColor.colorImPar=getResources().getColor(R.color.red3); //red
        columnas.add(columnaValorColor);

        // Zero widths hide IdActividad, CodigoTipoServicio, TipoIncidencia, Orden and Color.
        // Column 0 is still the value returned on selection.
        _adptActividad = new MyAdapterTable(this, this, _mSQL, "0;0;2;1;1.5;0;2;1;0;0", _GridSize, false,
                                            columnas,
                                            this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
        _adptActividad.setColorDefectoPar(R.color.white);
        _adptActividad.setColorDefectoImpar(R.color.white);

        _adptActividad.SetnColValor(0);
        _adptActividad.Add_ValorSeleccionadoListener(valActSelect);
      } else {
        _adptActividad.ActualizarSql(_mSQL);
        _adptActividad.SetColWidth("0;0;2;1;1.5;0;2;1;0;0");
      }
      table.setAdapter(_adptActividad);
    } catch (Exception e) {
      if (_app!=null) {
        _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridActividades.", e);
      }
    }
  }



    /**
     * Handles a tap on the activity grid. An id with a RowGuid opens that incident, and an id with
     * only a service type starts a new incident of that type. Either way the incidents tab is
     * shown. The tap is ignored with several selected reports.
     */
    private void ActividadIncidenciaSeleccionada(String guidCodigoTipoServicio) {
        if (guidCodigoTipoServicio == null) return;
        try {
            if (guidCodigoTipoServicio.equals("")) return;
            if (partesServiciosSeleccionados.size() > 1) return;

            // Java's split drops trailing empty strings, so "12/" yields one element and takes the
            // arr.length == 1 branch, while "12/abc" yields two elements.
            String[] arr = guidCodigoTipoServicio.split("/");
            if (arr.length == 2) {
                //Deberiamos tener el GUID
                int codigoTipoServicio = Integer.parseInt(arr[0]);
                String guid = arr[1];
                if (guid.length() > 0) {
                    _currentRowGuidInc = guid;
                    CargarIncidencia();
                } else {
                    if (codigoTipoServicio > 0) {
                        //La incidencia no existe en la tabla recien creada
                        NuevaIncidencia();
                        TipoServicioIncidenciaServicioSeleccionada(codigoTipoServicio);
                    } else {
                        //La incidencia no existe
                        NuevaIncidencia();
                    }
                }
                //Cambiamos a la pestaña de detalle
                ((TabHost) findViewById(R.id.tabhost)).setCurrentTab(2);
            } else if (arr.length == 1) {
                //Nos han pasado solo el codigo del tipo de servicio
                int codigoTipoServicio = Integer.parseInt(arr[0]);
                if (codigoTipoServicio > 0) {
                    //La incidencia no existe en la tabla recien creada
                    NuevaIncidencia();
                    TipoServicioIncidenciaServicioSeleccionada(codigoTipoServicio);
                } else {
                    //La incidencia no existe
                    NuevaIncidencia();
                }

                //Cambiamos a la pestaña de detalle
                mTabHost = (TabHost) findViewById(R.id.tabhost);
                mTabHost.setCurrentTab(2);
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.ActividadIncidenciaSeleccionada.", ex);
        }
    }
    /**
     * Rebuilds the incident grid from _objParteServicio.Incidencias as a UNION of literal SELECTs.
     * It looks up display texts for the service-type, incident and rating codes, and codes of 0
     * give empty texts.
     */
    private void CargarGridIncidencias() {
        try {
            String SelectIncidencias = "";
            String strSelect = "";

            Calendar c;
            String strFch = "";

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }

            TableFixHeaders table = findViewById(R.id.gridIncidencias);
            if (table == null) return;
            table.setVisibility(View.VISIBLE);

            //Montamos la consulta para poblar el grid
            String textoIncidencia;
            String textoCalificacion;
            String textoTipoServicio;
            String strUnidades;

            for (ObjParteServicioIncidencia incidencia : _objParteServicio.Incidencias) {
                //Fecha
                strFch = "";
                if (incidencia.FechaPrevistaFinIncidencia != null) {
                    c = Calendar.getInstance();
                    c.setTime(incidencia.FechaPrevistaFinIncidencia);
                    // Dates with a year of 1900 or earlier are shown empty.
                    if (c.get(Calendar.YEAR) > 1900) {
                        strFch = sdf.format(c.getTime());
                    }
                }

                textoIncidencia = "";
                if (incidencia.TipoIncidencia > 0) {
                    textoIncidencia = _app.dbFunc().texto_IncidenciaServicio(incidencia.TipoServicio, incidencia.TipoIncidencia, incidencia.GrupoTiposIncidencias);
                }

                textoCalificacion = "";
                if (incidencia.CodigoCalificacion > 0) {
                    textoCalificacion = _app.dbFunc().texto_CalifIncdServicio(incidencia.TipoServicio, incidencia.CodigoCalificacion);
                }

                textoTipoServicio = "";
                if (incidencia.TipoServicio > 0) {
                    textoTipoServicio = _app.dbFunc().texto_TipoServicio(incidencia.TipoServicio);
                }

                strUnidades = "";
                if (incidencia.Unidades > 0)
                    strUnidades = String.valueOf(incidencia.Unidades);

                strSelect = "";
                strSelect += " SELECT  '" + incidencia.RowGuid.replace("'", "''") + "' AS RowGuid, ";
                strSelect += " " + String.valueOf(incidencia.TipoServicio) + " AS CodigoTipoServicio, ";
                strSelect += " '" + textoTipoServicio.replace("'", "''") + "' AS TipoServicio, ";
                strSelect += " " + String.valueOf(incidencia.TipoIncidencia) + " AS CodigoTipoIncidencia, ";
                strSelect += " '" + textoIncidencia.replace("'", "''") + "' AS Incidencia, ";
                strSelect += " " + String.valueOf(incidencia.NumIncidencia) + " AS NumIncidencia, ";
                // The extended layout adds Unidades and PrevistaFin, so each row has 11 columns
                // instead of 9, matching the two width lists below.
                if (_MostrarParteServicioAmpliado) {
                    strSelect += " '" + strUnidades + "' AS Unidades, ";
                    strSelect += " '" + strFch + "' AS PrevistaFin, ";
                }
                strSelect += " " + String.valueOf(incidencia.CodigoCalificacion) + " AS CodigoCalificacion, ";
                strSelect += " '" + textoCalificacion.replace("'", "''") + "' AS Calificacion, ";
                strSelect += " '" + incidencia.Observaciones.replace("'", "''") + "' AS Observaciones ";

                if (!SelectIncidencias.equals("")) SelectIncidencias += " UNION ";
                SelectIncidencias += strSelect;
            }

            if (SelectIncidencias.length() > 0) {
                // Ordering is by the service type text, then by incident number.
                SelectIncidencias = "SELECT * FROM ( " + SelectIncidencias + " ) T ORDER BY TipoServicio ASC, NumIncidencia ASC ";
            }
            String strColWidth;
            if (_MostrarParteServicioAmpliado) {
                 strColWidth = "0;0;2;0;2;0;1;1;0;0;2";
            }
            else {
                strColWidth = "0;0;2;0;2;0;0;1.5;2";
            }

            if (_adptIncd == null) {
                _adptIncd = new MyAdapterTable(this, this, SelectIncidencias, strColWidth, _GridSize, false,
                        this.getClass().getSimpleName() + "_" + new Object() {
                        }.getClass().getEnclosingMethod().getName());

                _adptIncd.setColorDefectoPar(R.color.white);
                _adptIncd.setColorDefectoImpar(R.color.white);
                _adptIncd.SetnColValor(0);

                _adptIncd.Add_ValorSeleccionadoListener(valIncdSelect);
            } else {
                _adptIncd.ActualizarSql(SelectIncidencias);
                _adptIncd.SetColWidth(strColWidth);
            }

            table.setAdapter(_adptIncd);

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridIncidencias.", ex);
            }
        }
    }
    private void IncidenciaSeleccionada(String guid) {
        if (guid == null) return;
        try {
            //Deberiamos tener la incidencia seleccionada
            if (guid.equals("")) return;

            _currentRowGuidInc = guid;
            CargarIncidencia();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.IncidenciaSeleccionada.", ex);
        }
    }
    /**
     * Resets the editor to an empty incident. Passing false keeps _currentRowGuidInc, which
     * CargarIncidencia needs because it clears the form first and then looks the incident up.
     */
    private void LimpiarIncidencia(boolean inicializarGuid) {
        try {
            if (inicializarGuid) _currentRowGuidInc = "";
            _currentTipoServicioInc = 0;
            _currentTipInc = 0;
            _currentGrupoTiposIncidencias = 0;
            _currentFechaPrevistaFinInc = new FechaVacia().getDate();

            ImageButton btBorrarInc = (ImageButton) findViewById(R.id.btIncBorrar);
            if (btBorrarInc != null) btBorrarInc.setEnabled(false);

            ImageButton btIncFoto = (ImageButton) findViewById(R.id.btIncFoto);
            if (btIncFoto != null) btIncFoto.setEnabled(false);

            Button BtTipoServicioInc = (Button) findViewById(R.id.BtTipoServicioInc);
            if (BtTipoServicioInc != null) {
                BtTipoServicioInc.setTag("0");
                BtTipoServicioInc.setText("Seleccionar Tipo Servicio");
            }

            Button BtTipoInc = (Button) findViewById(R.id.BtTipoInc);
            if (BtTipoInc != null) {
                BtTipoInc.setTag("0");
                BtTipoInc.setText("Seleccionar Tipo Incidencia");
            }

            Spinner CmbCalifIncidencia = (Spinner) findViewById(R.id.CmbCalifIncd);
            if (CmbCalifIncidencia != null) {
                CmbCalifIncidencia.setTag("0");
                CmbCalifIncidencia.setSelection(0);
            }

            EditText txtIncObserv = (EditText) findViewById(R.id.txtIncObserv);
            if (txtIncObserv != null)
                txtIncObserv.setText("");

            MostrarFechaPrevistaFinIncidencia();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.LimpiarIncidencia.", ex);
        }
    }
    /**
     * Fills the editor from the incident whose RowGuid matches. If none matches, the form stays
     * cleared and the delete and photo buttons stay disabled. The rating combo is positioned by
     * comparing ObjetoCombo ids with CodigoCalificacion.
     */
    private void CargarIncidencia() {
        try {
            this.LimpiarIncidencia(false);
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            for (ObjParteServicioIncidencia incidencia : _objParteServicio.Incidencias) {
                if (incidencia.RowGuid.equals(_currentRowGuidInc)) {
                    _currentTipoServicioInc = incidencia.TipoServicio;
                    _currentTipInc = incidencia.TipoIncidencia;
                    _currentGrupoTiposIncidencias = incidencia.GrupoTiposIncidencias;
                    _currentFechaPrevistaFinInc = incidencia.FechaPrevistaFinIncidencia;

                    ImageButton btBorrarInc = (ImageButton) findViewById(R.id.btIncBorrar);
                    if (btBorrarInc != null) btBorrarInc.setEnabled(true);

                    ImageButton btIncFoto = (ImageButton) findViewById(R.id.btIncFoto);
                    if (btIncFoto != null) btIncFoto.setEnabled(true);

                    Button BtTipoInc = (Button) findViewById(R.id.BtTipoInc);
                    if (BtTipoInc != null) {
                        if (incidencia.TipoIncidencia > 0) {
                            BtTipoInc.setTag(String.valueOf(incidencia.TipoIncidencia));
                            BtTipoInc.setText(getApp().dbFunc().texto_IncidenciaServicio(incidencia.TipoServicio, incidencia.TipoIncidencia, incidencia.GrupoTiposIncidencias));
                        }
                    }

                    Spinner CmbCalifIncidencia = (Spinner) findViewById(R.id.CmbCalifIncd);
                    if (CmbCalifIncidencia != null) {
                        if (CmbCalifIncidencia.getAdapter() != null) {
                            for (int i = 0; i < CmbCalifIncidencia.getCount(); i++) {
                                ObjetoCombo itemCombo = (ObjetoCombo) CmbCalifIncidencia.getAdapter().getItem(i);
                                if (incidencia.CodigoCalificacion == itemCombo.getId()) {
                                    CmbCalifIncidencia.setTag(String.valueOf(incidencia.CodigoCalificacion));
                                    CmbCalifIncidencia.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }

                    EditText txtIncObserv = (EditText) findViewById(R.id.txtIncObserv);
                    if (txtIncObserv != null)
                        txtIncObserv.setText(incidencia.Observaciones);

                    //Fecha prevista fin de incidencia
                    _currentFechaPrevistaFinInc = incidencia.FechaPrevistaFinIncidencia;
                    MostrarFechaPrevistaFinIncidencia();

                    Button BtTipoServicioInc = (Button) findViewById(R.id.BtTipoServicioInc);
                    if (BtTipoServicioInc != null) {
                        if (incidencia.TipoServicio > 0) {
                            BtTipoServicioInc.setTag(String.valueOf(incidencia.TipoServicio));
                            BtTipoServicioInc.setText(getApp().dbFunc().texto_TipoServicio(incidencia.TipoServicio));
                        }
                    }

                    break;
                }
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.CargarIncidencia.", ex);
        }
    }
    /**
     * Clears the editor, including the RowGuid, so the next save creates an incident. With several
     * selected reports of one service type, that type is preselected.
     */
    private void NuevaIncidencia() {
        try {
            LimpiarIncidencia(true);

            if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() > 1 && _tipoServicioPartes > 0) {
                //Seleccionamos el tipo de servicio en incidencias
                TipoServicioIncidenciaServicioSeleccionada(_tipoServicioPartes);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.NuevaIncidencia.", ex, true);
        }
    }
    private void GuardarIncidencia() {
        GuardarIncidencia(0);
    }
    /**
     * Creates or updates the incident in the editor. Without both a service type and an incident
     * type it returns silently, and an update whose RowGuid no longer matches any incident saves
     * nothing. After a save, the form is cleared and both grids are reloaded.
     */
    private void GuardarIncidencia(int NumFichero) {
        try {
            String strMensSegunServicio = "";
            if (_objParteServicio.Incidencias == null) _objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();
            if (_currentTipoServicioInc <= 0) return;
            if (_currentTipInc <= 0) return;

            if (_currentRowGuidInc == null) _currentRowGuidInc = "";
            boolean bCreando = false;
            if (_currentRowGuidInc == "") {
                bCreando = true;
            }

            ObjParteServicioIncidencia objIncd = null;
            if (bCreando) {
                objIncd = new ObjParteServicioIncidencia();
            } else {
                for (ObjParteServicioIncidencia objServ_aux : _objParteServicio.Incidencias) {
                    if (objServ_aux.RowGuid.equals(_currentRowGuidInc)) {
                        objIncd = objServ_aux;
                    }
                }
            }

            if (objIncd != null) {
                // New incidents get a random UUID and the report's next incident number.
                if (objIncd.RowGuid.equals("")) objIncd.RowGuid = UUID.randomUUID().toString();
                if (objIncd.NumIncidencia == 0) {
                    int ultNum = _objParteServicio.SiguienteNumeroIncidencia();
                    objIncd.NumIncidencia = ultNum;
                }

                objIncd.TipoServicio = _currentTipoServicioInc;
                objIncd.GrupoTiposIncidencias = _currentGrupoTiposIncidencias;
                objIncd.TipoIncidencia = _currentTipInc;

                if (NumFichero > 0)
                    objIncd.NumFichero = NumFichero;

                // Incidents of a type other than the common one get the units still available for
                // that type, that is, planned units minus the units of other incidents of the same
                // type.
                if (_currentTipoServicioInc != _tipoServicioPartes) {
                    objIncd.Unidades = this.UnidadesDisponiblesTipoServicio(this._objParteServicio, objIncd.TipoServicio, objIncd.RowGuid, true);
                }

                EditText txtIncObserv = (EditText) findViewById(R.id.txtIncObserv);
                if (txtIncObserv != null)
                    objIncd.Observaciones = txtIncObserv.getText().toString();

                //Fecha prevista fin de incidencia
                objIncd.FechaPrevistaFinIncidencia = _currentFechaPrevistaFinInc;

                Spinner CmbCalifInc = (Spinner) findViewById(R.id.CmbCalifIncd);
                if (CmbCalifInc != null) {
                    // A disabled rating combo leaves CodigoCalificacion unchanged.
                    if (CmbCalifInc.isEnabled()) {
                        if (CmbCalifInc.getSelectedItemPosition() >= 0) {
                            ObjetoCombo itemCombo = (ObjetoCombo) CmbCalifInc.getItemAtPosition(CmbCalifInc.getSelectedItemPosition());
                            if (itemCombo != null)
                                objIncd.CodigoCalificacion = itemCombo.getId();
                        }
                    }
                }

                // Only new incidents are appended. An update has already changed the existing
                // object in place.
                if (bCreando) _objParteServicio.Incidencias.add(objIncd);

                _currentRowGuidInc = objIncd.RowGuid;

                //Si existe una incidencia global, borramos el resto de incidencias para dejar solo la de servicio global
                if (existeIncidenciaGlobal(_objParteServicio)) {
                    // Example: all selected reports are of type 5. Once a type 5 incident exists,
                    // any save moves every incident of another type to IncidenciasBorradas and
                    // sets the type 5 incidents to 0 units. Removal runs over a separate list so
                    // the list being iterated is not changed.
                    int tipoServicioGlobal = _tipoServicioPartes;
                    List<ObjParteServicioIncidencia> lstBorrar = new ArrayList<ObjParteServicioIncidencia>();
                    for (ObjParteServicioIncidencia incidencia_aux : _objParteServicio.Incidencias) {
                        if (incidencia_aux.TipoServicio != tipoServicioGlobal) {
                            lstBorrar.add(incidencia_aux);
                        } else {
                            incidencia_aux.Unidades = 0;
                        }
                    }
                    for (ObjParteServicioIncidencia incidencia_aux : lstBorrar) {
                        _objParteServicio.IncidenciasBorradas.add(incidencia_aux);
                        _objParteServicio.Incidencias.remove(incidencia_aux);
                    }
                    strMensSegunServicio = " (Global: Resto de incidencias borradas)";
                }

                getApp().myToastShort("Incidencia Guardada" + strMensSegunServicio);
                LimpiarIncidencia(true);

                CargarGridIncidencias();
                CargarGridActividades();
            }

            ocultarTeclado(this);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarIncidencia.", ex);
            getApp().myToastShort("Error Guardar Incidencia");
        }
    }
    /**
     * Moves the loaded incident from Incidencias to IncidenciasBorradas instead of dropping it. It
     * then clears the editor and reloads both grids.
     */
    private void BorrarIncidencia() {
        try {
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            boolean bBorrado = false;
            if (_objParteServicio.Incidencias == null) _objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();

            ObjParteServicioIncidencia objIncd = null;
            for (ObjParteServicioIncidencia objServ_aux : _objParteServicio.Incidencias) {
                if (objServ_aux.RowGuid.equals(_currentRowGuidInc)) {
                    objIncd = objServ_aux;
                    bBorrado = true;
                    break;
                }
            }

            if (objIncd != null) {
                _objParteServicio.IncidenciasBorradas.add(objIncd);
                _objParteServicio.Incidencias.remove(objIncd);
            }

            if (bBorrado) {
                getApp().myToastShort(R.string.msg_incidencia_borrada);
                LimpiarIncidencia(true);
                CargarGridIncidencias();
                CargarGridActividades();
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.BorrarIncidencia.", ex);
        }
    }
    /**
     * Writes the planned end date on its button as dd/MM/yyyy. The button is left blank for null
     * or for a year of 1900 or earlier.
     */
    private void MostrarFechaPrevistaFinIncidencia() {
        try {
            Button btFechaPrevista = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
            if (btFechaPrevista == null) return;

            btFechaPrevista.setText("");
            if (_currentFechaPrevistaFinInc != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(_currentFechaPrevistaFinInc);
                if (c.get(Calendar.YEAR) > 1900) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                    btFechaPrevista.setText(sdf.format(_currentFechaPrevistaFinInc));
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarFechaPrevistaFinIncidencia.", ex);
        }
    }
    private void setButtonBackGroundColorReadyFechaPrevistaFinIncidencia() {
        Button btFechaPrevista = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
        btFechaPrevista.setBackgroundResource(R.color.white);
    }
    /**
     * If the loaded incident has a file number still present in Ficheros, that file is selected in
     * the combo, loaded, and its tab shown when visible. Otherwise a new photo is captured for the
     * incident.
     */
    private void FotoIncidencia() {
        boolean bCapturarFoto = true;
        try {
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            ObjParteServicioIncidencia inidencia = null;
            for (ObjParteServicioIncidencia incidencia_aux : _objParteServicio.Incidencias) {
                if (incidencia_aux.RowGuid.equals(_currentRowGuidInc)) {
                    inidencia = incidencia_aux;
                    break;
                }
            }

            if (inidencia == null) return;
            if (inidencia.NumFichero > 0) {
                for (ObjParteServicioFichero fichero : _objParteServicio.Ficheros) {
                    if (fichero.NumFichero == inidencia.NumFichero) {
                        _currentNumFl = inidencia.NumFichero;

                        Spinner CmbFl = (Spinner) findViewById(R.id.CmbFichero);
                        if (CmbFl != null) {
                            if (CmbFl.getAdapter() != null) {
                                for (int i = 0; i < CmbFl.getCount(); i++) {
                                    ObjetoCombo itemCombo = (ObjetoCombo) CmbFl.getAdapter().getItem(i);
                                    if (inidencia.NumFichero == itemCombo.getId()) {
                                        CmbFl.setTag(String.valueOf(inidencia.NumFichero));
                                        CmbFl.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }

                        CargarFichero();
                        mTabHost = (TabHost) findViewById(R.id.tabhost);
                        if (mTabHost != null) {
                            // Switches tabs only if the attachments tab was not hidden by
                            // configuration.
                            if (mTabHost.getTabWidget().getChildTabViewAt(4).getVisibility() != View.GONE) {
                                mTabHost.setCurrentTab(4);
                            }
                        }
                        bCapturarFoto = false;
                        break;
                    }
                }
            }

            if (bCapturarFoto) {
                //La incidencia no tiene fichero: capturamos la foto
                CapturarFotoIncidencia();
            }

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasDetalle.FotoIncidencia.", ex);
            }
        }
    }

    /**
     * Starts the camera writing to a timestamped .jpg in the captures folder; the result comes
     * back with code 1885. It does nothing for a completed report or when no incident is loaded.
     */
    private void CapturarFotoIncidencia() {
        try {
            if (_ParteServCompl) return;
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + ".jpg";
            _pathBmp = _app.CarpetaCapturas() + "/" + fileName;

            File imageFile = new File(_pathBmp);
            Uri uriSavedImage = Uri.fromFile(imageFile);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriSavedImage = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", imageFile);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra("android.intent.extra.quickCapture", true);

            //Si es cámara frontal
            if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal))) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1); // Cam Frontal
            }

            //Las cámaras Samsung requieren un tratamiento especial
            if (Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                // A newly built capture intent has no explicit package, so the check goes through
                // resolveActivity. It looks for the manufacturer's name or the com.sec camera
                // package in the app that would handle the intent.
                if (intent.getPackage() != null) {
                    if (intent.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                        _camaraSamsung = true;
                    }
                } else {
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        String pckg = intent.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE);
                        if (pckg.indexOf("samsung") >= 0 || pckg.indexOf("com.sec.android.app.camera") >= 0) {
                            _camaraSamsung = true;
                        }
                    }
                }
            }

            // Stored in the application so onSaveInstanceState and onRestoreInstanceState also
            // keep state for this camera.
            if (_camaraSamsung) {
                getApp().set_CamaraSamsung(_camaraSamsung);
            }

            // return-data asks for a thumbnail in the result as well; onActivityResult uses it
            // when no file path is set.
            intent.putExtra("return-data", true);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            startActivityForResult(intent, 1885);

        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasDetalle.CapturarFotoIncidencia.", ex);
        }

    }
    

//region Incidencias

    private void MostrarDialogoTipoServicioIncidencia() {
        // Opens the service-type picker sized to 98% of the visible window. Accept passes a
        // numeric selection to TipoServicioIncidenciaServicioSeleccionada, and typing in the
        // filter box filters the loaded table.
        try {
            _diagTipServIncd = new Dialog(this);
            _diagTipServIncd.setCancelable(true);

            //Obtener resolución física de dispositivo
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(R.layout.dialog_tiposervicioincidencia, null);
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            layout.setMinimumWidth((int)(displayRectangle.width() * 0.98f));                        //Ajustar el ancho al disponible
            layout.setMinimumHeight((int)(displayRectangle.height() * 0.98f));                      //Ajustar el alto al disponible
            _diagTipServIncd.setContentView(layout);
            _diagTipServIncd.setTitle(getString(R.string.lb_tipo_servicio_incidencia));

            ImageButton btCanc = (ImageButton) _diagTipServIncd.findViewById(R.id.btCancelar);
            if (btCanc != null) { btCanc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_diagTipServIncd != null) { _diagTipServIncd.cancel(); _diagTipServIncd = null; }
                        if (_adptTipServIncd != null) { _adptTipServIncd = null; }
                    }
                });
            }
            //Botón Aceptar
            ImageButton btAcep = (ImageButton) _diagTipServIncd.findViewById(R.id.btAceptar);
            if (btAcep != null) { btAcep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_adptTipServIncd != null) {
                            String resultado = _adptTipServIncd.valorSeleccionado();
                            if (resultado != null) { if (getApp().isNumeric(resultado)) { TipoServicioIncidenciaServicioSeleccionada(Integer.valueOf(resultado)); }
                            }
                        }
                        if (_diagTipServIncd != null) { _diagTipServIncd.cancel(); _diagTipServIncd = null; }                                   //Cerrar el diálogo y dejarlo en nulo
                        if (_adptTipServIncd != null) { _adptTipServIncd = null; }                                   //Liberar el adaptador
                    }
                });
            }

            //Campo de texto para filtro
            _tFlt_diagTipServIncd = _diagTipServIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipServIncd != null) { _tFlt_diagTipServIncd.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        //Actualizar el filtro.
                        if (_adptTipServIncd != null && _tFlt_diagTipServIncd != null ) { _adptTipServIncd.FiltrarDataTable(_tFlt_diagTipServIncd.getText().toString());  }
                    }
                }
            );
            }

            //Cargar el grid al mostrar la ventana
            CargarGridDialgoTiposServiciosIncidencias();
            _diagTipServIncd.show();
        }
        catch (Exception e) { getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoTipoServicioIncidencia.", e);
        }
    }

    /**
     * Sets the incident's service type, looks up its incident group and shows the type's name. It
     * resets the incident type, since incident codes depend on the service type or group. The
     * type-picker grid refreshes only if that dialog is open.
     */
    private void TipoServicioIncidenciaServicioSeleccionada(int codigoTipoServ) {
        if (codigoTipoServ <= 0) { return; }

        try {
            _currentTipoServicioInc = codigoTipoServ;

            //Localizar el tipo de servicio con tipos de incidencias agrupadas
            _currentGrupoTiposIncidencias = getApp().dbFunc().grupoTiposIncidencias_TipoServicio( _currentTipoServicioInc );

            //Control del botón con el tipo de servicio seleccionado
            Button bt = (Button) findViewById(R.id.BtTipoServicioInc);
            if (bt != null) { if (_currentTipoServicioInc  > 0 ) { bt.setTag(String.valueOf(_currentTipoServicioInc )); bt.setText(getApp().dbFunc().texto_TipoServicio(_currentTipoServicioInc )); }
            }
            //Inicializar el botón de selección del tipo de incidencia
            bt = (Button) findViewById(R.id.BtTipoInc);
            if (bt != null) {
                bt.setTag("0"); bt.setText("Seleccionar Tipo Incidencia");
            }

            //Información con el adaptador de la lista de tipos de incidencias
            CargarGridDialgoTiposIncidencias();
        }
        catch (Exception e) { if (_app != null) { _app.Log().LogError("Error ActivityPlagasDetalle.TipoServicioIncidenciaServicioSeleccionada.", e);} }
    }

    /**
     * Opens the incident-type picker for the current service type or group, with the group filter
     * cleared.
     */
    private void MostrarDialogoTipoIncidencia() {
        try {
            _diagTipIncd = new Dialog(this);
            _diagTipIncd.setCancelable(true);

            //Sin filtro de grupo inicial
            _fltGrupIncd = "";

            //Obtener resolución física de dispositivo
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(R.layout.dialog_tipoincidencia, null);
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            layout.setMinimumWidth((int)(displayRectangle.width() * 0.98f));                        //Ajustar el ancho al disponible
            layout.setMinimumHeight((int)(displayRectangle.height() * 0.98f));                      //Ajustar el alto al disponible
            _diagTipIncd.setContentView(layout);
            _diagTipIncd.setTitle(getString(R.string.lb_tipo_incidencia));

            ImageButton btCanc = (ImageButton) _diagTipIncd.findViewById(R.id.btCancelar);
            if (btCanc != null) { btCanc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_diagTipIncd != null) { _diagTipIncd.cancel(); _diagTipIncd = null; }
                        if (_adptTipIncd != null) { _adptTipIncd = null; }
                    }
                });
            }
            //Botón Aceptar
            ImageButton btAcep = (ImageButton) _diagTipIncd.findViewById(R.id.btAceptar);
            if (btAcep != null) { btAcep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_adptTipIncd != null) {
                            String resultado = _adptTipIncd.valorSeleccionado();
                            if (resultado != null) { if (getApp().isNumeric(resultado)) { TipoIncidenciaServicioSeleccionada(Integer.valueOf(resultado)); }
                            }
                        }
                        if (_diagTipIncd != null) { _diagTipIncd.cancel(); _diagTipIncd = null; }                                   //Cerrar el diálogo y dejarlo en nulo
                        if (_adptTipIncd != null) { _adptTipIncd = null; }                                   //Liberar el adaptador
                    }
                });
            }

            //Botón grupo categorías
            Button btGrp = (Button) _diagTipIncd.findViewById(R.id.btGrupo);
            if (btGrp != null) {

                //Mostrar el botón sólo cuando se utilicen las categorías
                String sql = _currentGrupoTiposIncidencias > 0 ?
                        " SELECT COUNT(*) FROM GruposTiposIncidencias_Incidencias WHERE GrupoIncidencia <> '' AND CodigoGrupo = " + String.valueOf( _currentGrupoTiposIncidencias ) :
                        " SELECT COUNT(*) FROM TiposServicios_Incidencias WHERE GrupoIncidencia <> '' AND CodigoTipoServicio = " +  String.valueOf( _currentTipoServicioInc ) ;
                // The group button is shown only when some incident in the relevant table has a
                // non-empty group. The count query uses the group table when the service type has
                // a group, otherwise the per-type table.
                if (getApp().dbHelp().ExecuteScalar_Int(sql) > 0) { btGrp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {         MostrarDialogoGrupoIncidencia();               //Siguiente diálogo con los grupos de incidencias
                        }
                    });
                }
                else { btGrp.setVisibility(View.GONE); }
            }

            //Campo de texto para filtro
            _tFlt_diagTipIncd = _diagTipIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipIncd != null) { _tFlt_diagTipIncd.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        //Actualizar el filtro.
                        if (_adptTipIncd != null && _tFlt_diagTipIncd != null ) { _adptTipIncd.FiltrarDataTable(_tFlt_diagTipIncd.getText().toString());  }
                    }
                }
            );
            }

            //Cargar el grid al mostrar la ventana
            CargarGridDialgoTiposIncidencias();
            _diagTipIncd.show();
        }
        catch (Exception e) { getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoTipoIncidencia.", e); }

    }

    /**
     * Lists the groups used by the current service type or group. Accepting one stores its code in
     * _fltGrupIncd, relabels the group button and reloads the type picker filtered by that code.
     */
    private void MostrarDialogoGrupoIncidencia() {
        try {
            _diagGrupIncd = new Dialog(this);
            _diagGrupIncd.setCancelable(true);

            //Obtener resolución física de dispositivo
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(R.layout.dialog_tabla, null);
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            layout.setMinimumWidth((int)(displayRectangle.width() * 0.95f));                        //Ajustar el ancho al disponible
            layout.setMinimumHeight((int)(displayRectangle.height() * 0.95f));                      //Ajustar el alto al disponible
            _diagGrupIncd.setContentView(layout);
            _diagGrupIncd.setTitle(getString(R.string.lb_grupo_incidencia));

            ImageButton btCanc = (ImageButton) _diagGrupIncd.findViewById(R.id.btCancelar);
            if (btCanc != null) { btCanc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_diagGrupIncd != null) { _diagGrupIncd.cancel(); _diagGrupIncd = null; }
                        if (_adptGrupIncd != null) { _adptGrupIncd = null; }
                    }
                });
            }
            //Botón Aceptar
            ImageButton btAcep = (ImageButton) _diagGrupIncd.findViewById(R.id.btAceptar);
            if (btAcep != null) { btAcep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_adptGrupIncd != null) {
                            String resultado = _adptGrupIncd.valorSeleccionado();
                            if (resultado != null) {
                                _fltGrupIncd = resultado;

                                //Información con el adaptador de la lista de tipos de incidencias
                                ComprobarBtGrupoIncidencia();
                                CargarGridDialgoTiposIncidencias();
                            }
                        }
                        if (_diagGrupIncd != null) { _diagGrupIncd.cancel(); _diagGrupIncd = null; }                                   //Cerrar el diálogo y dejarlo en nulo
                        if (_adptGrupIncd != null) { _adptGrupIncd = null; }                                   //Liberar el adaptador
                    }
                });
            }

            //Campo de texto para filtro
            _tFlt_diagGrupIncd = _diagGrupIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagGrupIncd != null) { _tFlt_diagGrupIncd.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        //Actualizar el filtro.
                        if (_adptGrupIncd != null && _tFlt_diagGrupIncd != null ) {  _adptGrupIncd.FiltrarDataTable(_tFlt_diagGrupIncd.getText().toString());  }
                    }
                }
            );
            }

            //Cargar el grid al mostrar la ventana
            CargarGridDialgoGruposIncidencias();
            _diagGrupIncd.show();
        }
        catch (Exception e) { getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoGrupoIncidencia.", e); }
    }


    /**
     * Loads incident types for the current group, or for the current service type when it has no
     * group. A chosen group filters by code prefix, and rows are ordered by the configured Orden,
     * then by name. Column 0, CodigoInterno, is hidden and is the value Accept returns.
     */
    private void CargarGridDialgoTiposIncidencias()
    {
        try {
            if (_diagTipIncd == null) { return; }
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }       //Control de tamaño de grid

            String sql;
            if (_currentGrupoTiposIncidencias > 0 ) {
                sql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
                        " FROM GruposTiposIncidencias_Incidencias AS I " +
                        " LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
                        " WHERE I.CodigoGrupo = " + String.valueOf( _currentGrupoTiposIncidencias );
                sql = _fltGrupIncd.equals("") ? sql : sql + " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd + "%' " ;
                sql = sql + " ORDER BY I.Orden, I.Incidencia " ;
            }
            else {
                sql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
                        " FROM TiposServicios_Incidencias AS I " +
                        " LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
                        " WHERE I.CodigoTipoServicio = " + String.valueOf( _currentTipoServicioInc );
                sql = _fltGrupIncd.equals("") ? sql : sql + " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd + "%' " ;
                sql = sql + " ORDER BY I.Orden, I.Incidencia " ;
            }

            TableFixHeaders tblFix = _diagTipIncd.findViewById(R.id.table_fix);
            if  (tblFix == null) { return; }
            if (_adptTipIncd == null){
                _adptTipIncd = new MyAdapterTable(this, this,  sql, "0;0.8;2.0;1.8", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adptTipIncd.setColorDefectoPar(R.color.white);
                _adptTipIncd.setColorDefectoImpar(R.color.white);
                _adptTipIncd.SetnColValor(0);
                _adptTipIncd.SetEscalaRowHeight(1.4);
            }
            else { _adptTipIncd.ActualizarSql(sql); _adptTipIncd.SetColWidth("0;0.8;2.0;1.8"); }
            tblFix.setAdapter(_adptTipIncd);
        }
        catch (Exception e) { if (_app != null) {_app.Log().LogError("Error ActivityPlagasDetalle.CargarGridDialgoTiposIncidencias.", e); } }
    }


    /**
     * Builds the service types offered for an incident. For one selected report in extended mode:
     * the report's own type, plus its pending service types other than the control-point ones
     * unless _soloIncidenciasParte is set. For several reports sharing a type: the distinct types
     * of those reports. Any other case leaves the SQL empty.
     */
    private void CargarGridDialgoTiposServiciosIncidencias()
    {
        try {
            if (_diagTipServIncd == null) { return; }
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }       //Control de tamaño de grid

            String sql = "";

            if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() == 1 ) {
                String partesServicios = " SELECT TS.CodigoInterno, 0 AS Orden, TS.Codigo, TS.Descripcion ";

                // A positive idInterno means the report is stored in the terminal tables;
                // otherwise the pending-report tables are queried.
                if (_objParteServicio.idInterno > 0) { //Es un parte del terminal
                    partesServicios = partesServicios + " FROM PDA_Partes_Servicios AS PS ";
                }
                else { partesServicios = partesServicios + " FROM Partes_Servicios_Pendientes AS PS ";
                }
                partesServicios = partesServicios + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio " +
                        " WHERE PS.Serie = '" + _objParteServicio.Serie + "' AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                //Tipos de servicio de los servicios pendientes del parte, excluidos los de puntos de control
                if (!_soloIncidenciasParte) {
                    partesServicios = partesServicios + " UNION " +
                            " SELECT TS.CodigoInterno, 1 AS Orden, TS.Codigo, TS.Descripcion ";
                    if (_objParteServicio.idInterno > 0) { //Es un parte del terminal
                        partesServicios = partesServicios + " FROM PDA_Partes_Servicios AS PS ";
                    }
                    else { partesServicios = partesServicios + " FROM Partes_Servicios_Pendientes AS PS ";
                    }
                    partesServicios = partesServicios + " INNER JOIN Servicios_Pendientes S ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
                            " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio " +
                            " WHERE PS.Serie = '" + _objParteServicio.Serie + "' AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                    if (_tiposervicio_alta_punto_control > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_alta_punto_control) + " "; }
                    if (_tiposervicio_diagnostico_situacion > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_diagnostico_situacion) + " "; }
                    if (_tiposervicio_gestion_punto_control > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_gestion_punto_control) + " "; }
                    if (_tiposervicio_certificado_punto_control > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_certificado_punto_control) + " "; }
                }
                sql = " SELECT T.CodigoInterno, T.Codigo, T.Descripcion FROM ( " +
                        partesServicios + " ) T ";
                // ORDER BY 2, 3 sorts by Codigo, then Descripcion, the second and third columns of
                // the outer select.
                sql = sql + " ORDER BY 2 ASC, 3 ASC ";
            }
            else if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() > 1 && _tipoServicioPartes > 0 ) {
                String sqlPart = " SELECT DISTINCT TS.CodigoInterno, TS.Codigo, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion ";
                if (_objParteServicio.idInterno > 0) { //Es un parte del terminal
                    sqlPart = sqlPart + " FROM PDA_Partes_Servicios AS PS ";
                }
                else { sqlPart = sqlPart + " FROM Partes_Servicios_Pendientes AS PS ";
                }
                sqlPart = sqlPart + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio ";

                //Filtro de los partes de servicio seleccionados
                sql = sqlPart + " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
                sql = sql + " ORDER BY ( TS.Codigo || ' - ' || TS.Descripcion ) ASC ";
            }

            TableFixHeaders tblFix = _diagTipServIncd.findViewById(R.id.table_fix);
            if  (tblFix == null) { return; }
            if (_adptTipServIncd == null){
                _adptTipServIncd = new MyAdapterTable(this, this,  sql, "0;1;2", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adptTipServIncd.setColorDefectoPar(R.color.white);
                _adptTipServIncd.setColorDefectoImpar(R.color.white);
                _adptTipServIncd.SetnColValor(0);
                _adptTipServIncd.SetEscalaRowHeight(1.4);
            }
            else { _adptTipServIncd.ActualizarSql(sql); _adptTipServIncd.SetColWidth("0;1;2"); }
            tblFix.setAdapter(_adptTipServIncd);
        }
        catch (Exception e) { if (_app != null) {_app.Log().LogError("Error ActivityPlagasDetalle.CargarGridDialgoTiposServiciosIncidencias.", e); } }
    }

    /**
     * Labels the group button with the chosen group's description, or with the generic label when
     * no group filter is set. When no description comes back, the text stays as it was.
     */
    private void ComprobarBtGrupoIncidencia() {
        try {
            if(_diagTipIncd==null) {return;}

            Button btGrupo=(Button) _diagTipIncd.findViewById(R.id.btGrupo);
            if(btGrupo==null) {return;}

            if(_fltGrupIncd.equals("")) {
                btGrupo.setText(getString(R.string.lb_grupo_incidencias));
            } else {
                String sSql=" SELECT Descripcion FROM GruposIncidencias WHERE Codigo = '"+_fltGrupIncd.replace("'", "''")+"' ";
                String sDesc= getApp().dbHelp().ExecuteScalar_String(sSql);
                if(sDesc!=null) {btGrupo.setText(sDesc);}
            }
        } catch (Exception e) {
            if(_app!=null) {_app.Log().LogError("Error ActivityPlagasDetalle.ComprobarBtGrupoIncidencia.", e );}
        }
    }

    /**
     * Lists the groups referenced by the incidents of the current group or service type, ordered
     * by code. Column 0, the code, is the value returned.
     */
    private void CargarGridDialgoGruposIncidencias() {
        try {
            if(_diagGrupIncd==null) {return;}
            if(_GridSize < 0) {_GridSize=_app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);}

            String sSql="";
            if(_currentGrupoTiposIncidencias>0) {
                sSql=" SELECT G.Codigo, G.Descripcion "
			    + " FROM GruposIncidencias AS G "
			    + " WHERE G.Codigo IN ( SELECT GrupoIncidencia FROM GruposTiposIncidencias_Incidencias "
			    + " WHERE CodigoGrupo = "+String.valueOf(_currentGrupoTiposIncidencias)+" ) ";
                sSql+=" ORDER BY G.Codigo ";
            } else {
                sSql=" SELECT G.Codigo, G.Descripcion "
			    + " FROM GruposIncidencias AS G "
			    + " WHERE G.Codigo IN ( SELECT GrupoIncidencia FROM TiposServicios_Incidencias "
			    + " WHERE CodigoTipoServicio = "+String.valueOf(_currentTipoServicioInc)+" ) ";
                sSql+=" ORDER BY G.Codigo ";
            }

            TableFixHeaders table=(TableFixHeaders) _diagGrupIncd.findViewById(R.id.table_fix);
            if(table==null) {return;}

            if(_adptGrupIncd==null) {
                _adptGrupIncd=new MyAdapterTable(this, this, sSql, "1;2.4", _GridSize, this.getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName());
                _adptGrupIncd.setColorDefectoPar(R.color.white);_adptGrupIncd.setColorDefectoImpar(R.color.white);
                _adptGrupIncd.SetnColValor(0);
            } else {
                _adptGrupIncd.ActualizarSql(sSql);
                _adptGrupIncd.SetColWidth("1;2.4");
            }
            table.setAdapter(_adptGrupIncd);
        } catch (Exception e) {
            if(_app!=null) {_app.Log().LogError("Error ActivityPlagasDetalle.CargarGridDialgoGruposIncidencias.", e );}
        }
    }

    /**
     * Non-positive codes are ignored. Otherwise the type is stored and the button shows its text
     * for the current service type and group.
     */
    private void TipoIncidenciaServicioSeleccionada(int iCod) {
        if(iCod<=0) {return;} /*Cancelar*/
        try {
            _currentTipInc=iCod;
            Button bt=(Button) findViewById(R.id.BtTipoInc);
            if(bt!=null && _currentTipInc>0) {
                bt.setTag(String.valueOf(_currentTipInc));
                bt.setText(getApp().dbFunc().texto_IncidenciaServicio(_currentTipoServicioInc,_currentTipInc,_currentGrupoTiposIncidencias));
            }
        } catch (Exception e) {
            if(_app!=null) {_app.Log().LogError("Error ServicioModActivity.TipoIncidenciaServicioSeleccionada.", e );}
        }
    }

    /**
     * Refills the combo with no entry selected.
     */
    private void RellenarFicheros() {
        RellenarFicheros(0);
    }

    private void RellenarFicheros(int iNumFl) {
        RellenarFicheros(iNumFl, false);
    }

    /**
     * Rebuilds the attachment combo from Ficheros, leaving out names that start with "firma" and
     * putting a -1 placeholder first. Controls are enabled only if entries remain, or always when
     * blnNoCambio is true, which also keeps the name text. A positive iNumFl reselects that entry
     * and puts its name in the text box.
     */
    private void RellenarFicheros(int iNumFl, boolean blnNoCambio) {
        try {
            Spinner cmb=(Spinner) findViewById(R.id.CmbFichero);
            EditText txt=(EditText) findViewById(R.id.txtFlNomb);
            ImageButton btGuardar=(ImageButton) findViewById(R.id.btFlGuardar);
            ImageButton btBorrar=(ImageButton) findViewById(R.id.btFlBorrar);
            if(cmb==null) {return;}

            if(!blnNoCambio) {txt.setText("");}
            List<ObjetoCombo> itParams=new LinkedList<ObjetoCombo>();
            boolean blnEnabled=false;
            if(_objParteServicio.Ficheros!=null) {blnEnabled=true;}

            List<ObjParteServicioFichero> lstParteServicioFichero =new ArrayList<ObjParteServicioFichero>();
            for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                if(!objPF.NombreFichero.startsWith(("firma"))) {
                    lstParteServicioFichero.add(objPF);
                }
            }
            if(lstParteServicioFichero.size()<=0) {blnEnabled=false;}
            if(blnNoCambio){blnEnabled=true;}

            itParams.add(new ObjetoCombo(-1,"Imagen No Seleccionada"));
            for(ObjParteServicioFichero objPF : lstParteServicioFichero) {
                String sNombre=objPF.NombreFichero;
                // An entry without a name shows the last segment of its path: "/x/y/foto.jpg"
                // gives "foto.jpg".
                if(sNombre.equals("") && !objPF.RutaFichero.equals("")) {
                    sNombre = objPF.RutaFichero.substring(objPF.RutaFichero.lastIndexOf("/") + 1);
                }

                itParams.add(new ObjetoCombo(objPF.NumFichero, sNombre));
                if (iNumFl > 0 && iNumFl == objPF.NumFichero) {txt.setText(sNombre);}
            }

            ArrayAdapter<ObjetoCombo> adapter = new ArrayAdapter<ObjetoCombo>(this, R.layout.spinner_item, itParams);
            cmb.setAdapter(adapter);

            txt.setEnabled(blnEnabled); btGuardar.setEnabled(blnEnabled); btBorrar.setEnabled(blnEnabled); cmb.setEnabled(blnEnabled);
            // The listener is attached only once; later refills reuse it.
            if(cmb.getOnItemSelectedListener()==null) {cmb.setOnItemSelectedListener(new MyOnItemSelectedListener());}

            if (iNumFl > 0) { //Seleccionamos el mismo que estaba
                for (int i = 0; i < cmb.getCount(); i++) {
                    if (iNumFl == adapter.getItem(i).getId()) {
                        cmb.setTag(String.valueOf(iNumFl));
                        cmb.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.RellenarFicheros.", e );
        }
    }

    /**
     * Saves the panel as a file entry. A working copy takes the current number, the existing path
     * and the Traspasado flag, and the text box becomes both name and observations. Number 0 or
     * less appends the entry with the next file number. Otherwise the matching entry is updated,
     * or the entry is appended if none matches.
     */
    private void GuardarFichero () {
        try {
            EditText txt;
            ImageView img = (ImageView) findViewById(R.id.imgFl);
            if (img == null) {return;}
            // There is nothing to save without an image, unless the panel holds a non-image file.
            if (img.getDrawable() == null && !_flNoImg) {getApp().myToastShort(R.string.msg_fichero_vacio);return;}

            final ObjParteServicioFichero entFlSerManten=new ObjParteServicioFichero();
            entFlSerManten.NumFichero=_currentNumFl;
            entFlSerManten.EsFirma=_esFirma;
            if(_flNoImg){entFlSerManten.TipoFichero=0;}
            boolean blnAdd=false;

            if(_currentNumFl>0) {
                for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                    if(objPF.NumFichero==_currentNumFl) {
                        entFlSerManten.RutaFichero=objPF.RutaFichero;
                        entFlSerManten.Traspasado=objPF.Traspasado;
                    }
                }
            }

            txt =(EditText) findViewById(R.id.txtFlNomb);
            if(txt!=null) {entFlSerManten.NombreFichero=txt.getText().toString();entFlSerManten.Observaciones=txt.getText().toString();}

            //Generamos y guardamos fichero de imagen
            if(_imgCambiada || entFlSerManten.RutaFichero.equals("")) {
                // The image file is regenerated if it changed or has no path. Non-image files keep
                // the picked path. Images are written by GenerarFicheroImagen from the override or
                // the shown bitmap, with the rotation and signature flags, and the resulting path
                // becomes _pathBmp.
                if(_flNoImg){
                    if(!_pathFlSel.equals("")) {entFlSerManten.RutaFichero=_pathFlSel;}
                } else {
                    if(!_pathBmp.equals("")) {entFlSerManten.RutaFichero=_pathBmp;}
                    Bitmap bLocalCopy=_currentBmp;
                    if(bLocalCopy==null) {bLocalCopy=((BitmapDrawable) img.getDrawable()).getBitmap();}
                    if(_app.dtPartesServicios().GenerarFicheroImagen(entFlSerManten,bLocalCopy,_imgRotada, _esFirma)) {
                        _pathBmp=entFlSerManten.RutaFichero;
                        _nombreFichero="";
                    }
                }
            }

            if(entFlSerManten.NumFichero<=0) {
                entFlSerManten.NumFichero=_objParteServicio.SiguienteNumeroFichero();
                _objParteServicio.Ficheros.add(entFlSerManten);
            } else {
                for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                    if(objPF.NumFichero==entFlSerManten.NumFichero) {blnAdd=true;
                        objPF.NombreFichero=entFlSerManten.NombreFichero;
                        objPF.Observaciones=entFlSerManten.Observaciones;
                        objPF.RutaFichero=entFlSerManten.RutaFichero;
                        objPF.TipoFichero=entFlSerManten.TipoFichero;
                        objPF.Traspasado=entFlSerManten.Traspasado;
                    }
                }
                if(!blnAdd){_objParteServicio.Ficheros.add(entFlSerManten);}
            }

            getApp().myToastShort("Fichero Guardado");
            // Refilling with the saved number reselects that entry in the combo. _currentNumFl is
            // then set to it, so a following incident save can link it.
            RellenarFicheros(entFlSerManten.NumFichero);
            _currentNumFl=entFlSerManten.NumFichero;
            ocultarTeclado(this);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarFichero.", e );
        }
    }

    private void BorrarFichero() {
        BorrarFichero(0);
    }

    /**
     * Moves the current entry from Ficheros to FicherosBorrados and resets the panel state.
     * iIndCampo picks which name box to clear: 0 or 1 clears the main box and also the image,
     * while 2 clears the second and third boxes.
     */
    private void BorrarFichero(int iIndCampo) {
        try {
            if(_currentNumFl<=0) {return;}
            final ObjParteServicioFichero entFlSerManten=new ObjParteServicioFichero();
            entFlSerManten.NumFichero=_currentNumFl;

            ObjParteServicioFichero objFichero=null;
            boolean blnFound=false;
            if(_objParteServicio.Ficheros==null){_objParteServicio.Ficheros= new ArrayList<ObjParteServicioFichero>();}
            for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                if(objPF.NumFichero==entFlSerManten.NumFichero) {
                    objFichero=objPF;
                    blnFound=true;
                    break;
                }
            }
            if(objFichero!=null) {
                _objParteServicio.FicherosBorrados.add(objFichero);
                _objParteServicio.Ficheros.remove(objFichero);
            }
            if(blnFound) {
                getApp().myToastShort(R.string.msg_fichero_borrado);
                if(iIndCampo<=1) {
                    EditText txt=(EditText) findViewById(R.id.txtFlNomb);
                    if(txt!=null){txt.setText("");}
                }
                if(iIndCampo==2) {
                    EditText txt=(EditText) findViewById(R.id.txtFlNomb2);
                    if(txt!=null){txt.setText("");}
                }
                if(iIndCampo==2) {
                    EditText txt=(EditText) findViewById(R.id.txtFlNomb3);
                    if(txt!=null){txt.setText("");}
                }

                ImageView img = (ImageView) findViewById(R.id.imgFl);
                if (img != null && iIndCampo<=1) {
                    if (img.getDrawable() != null) {
                        Bitmap bmpFoto = ((BitmapDrawable) img.getDrawable()).getBitmap();
                        if (bmpFoto != null) { bmpFoto.recycle(); }
                    }
                    System.gc();
                    img.setImageBitmap(null);
                }
                _currentNumFl=0;
                _currentBmp=null;
                _pathBmp="";
                _nombreFichero="";
                RellenarFicheros();
            } else {
                getApp().myToastShort(R.string.lb_fichero_no_borrado);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.BorrarFichero.", e );
        }
    }

    /**
     * Clears the panel and its state. For a positive _currentNumFl it then shows the entry's name
     * and, for TipoFichero 1, decodes its image. TipoFichero 0 sets _flNoImg, so taps open the
     * file instead of rotating it.
     */
    private void CargarFichero() {
        try {
            _imgCambiada=false;
            _currentBmp=null;
            _pathBmp="";
            _pathFlSel="";
            _nombreFichero="";
            ImageButton btBorrar=(ImageButton) findViewById(R.id.btFlBorrar);
            if(btBorrar!=null){btBorrar.setEnabled(false);}
            EditText txt=(EditText) findViewById(R.id.txtFlNomb);
            if(txt!=null){txt.setText("");}

            ImageView img = (ImageView) findViewById(R.id.imgFl);
            if (img != null) {
                if (img.getDrawable() != null) {
                    Bitmap bmpFoto = ((BitmapDrawable) img.getDrawable()).getBitmap();
                    if (bmpFoto != null) { bmpFoto.recycle(); }
                }
                System.gc();
                img.setImageDrawable(null);
            }
            if(_currentNumFl<=0) {return;}

            for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                if(objPF.NumFichero==_currentNumFl) {
                    _imgCambiada=false; _imgRotada=false; _currentBmp=null;
                    _esFirma=objPF.EsFirma;
                    if(objPF.TipoFichero==0){_flNoImg=true;} else {_flNoImg=false;}

                    if(btBorrar!=null){btBorrar.setEnabled(true);}
                    txt.setText(objPF.NombreFichero);
                    // Entries with an empty path show only their name.
                    if(objPF.RutaFichero.equals("")){} else {
                        if (objPF.TipoFichero==1) { //Cargamos imagen grabada
                            _pathBmp=objPF.RutaFichero;
                            _nombreFichero=objPF.NombreFichero;
                            Bitmap bmpFoto=null;
                            bmpFoto=CargarFicheroImagen(objPF.RutaFichero);
                            if(img!=null) {img.setImageBitmap(bmpFoto);}
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.CargarFichero.", e );
        }
    }

    /**
     * Decodes an image file for display, first reading only its size. Above 1200 pixels on either
     * side it downsamples: 4000x3000 gives a 1200x900 target, for which calculateInSampleSize
     * returns 3. The result is copied as mutable RGB_565, which uses half the memory of ARGB_8888.
     * An empty path or a file that does not exist gives null.
     */
    private Bitmap CargarFicheroImagen(String sRuta) {
        Bitmap bmpFoto=null;
        try {
            if(sRuta.equals("")) {return null;}
            File imgFile = new  File(sRuta);
            if(!imgFile.exists()) {return null;}

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sRuta, options);
            boolean NeedsResize = false;
            int MaxSize=1200;
            if (options.outHeight > MaxSize || options.outWidth > MaxSize) {
                NeedsResize = true;
            }
            if (NeedsResize) {
                double ratioX = (double) options.outWidth / options.outHeight;
                int newHeight = MaxSize;
                int newWidth = MaxSize;
                if (options.outWidth >= options.outHeight) {
                    newHeight = (int) (newHeight / ratioX);
                } else {
                    newWidth = (int) (newWidth * ratioX);
                }
                options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
            }
            options.inJustDecodeBounds = false;
            bmpFoto= BitmapFactory.decodeFile(sRuta,options);
            if(bmpFoto!=null) { bmpFoto=bmpFoto.copy(Bitmap.Config.RGB_565, true); }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.CargarFicheroImagen.", e, true);
        }
        return bmpFoto;
    }

    /**
     * Returns 1 when the image already fits. Otherwise it returns the smaller of the rounded
     * height and width ratios, so neither side falls far below the requested size. Example:
     * 2000x1000 against 1200x600 rounds both 1.67 ratios to 2, so 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Loads the combo's chosen entry into the panel. A first callback that selects the -1
     * placeholder is skipped, so filling the combo does not clear a freshly captured image. After
     * that, every selection reloads, the placeholder included.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private boolean listIniciado = false;
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if(parent.getId()==R.id.CmbFichero) {
                _currentNumFl= ((ObjetoCombo) parent.getItemAtPosition(pos)).getId();
                if(_currentNumFl!=-1 || listIniciado){CargarFichero();}
            }
            listIniciado=true;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Nothing selected means no entry, which clears the panel.
            if(parent.getId()==R.id.CmbFichero) {_currentNumFl=0;
                CargarFichero();
            }
            listIniciado=true;
        }
    }

    /**
     * Starts the camera for a general attachment with a timestamped .jpg path; the result returns
     * with code 1888. The same camera-package detection as for incident photos applies.
     */
    public void CapturarFoto(){
        try {
            if(_ParteServCompl){return;}

            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
            String sImgFec=f.format(new Date());
            String sFlName=sImgFec+".jpg";
            _pathBmp=_app.CarpetaCapturas()+"/"+sFlName;
            _nombreFichero="";
            File imgFile = new  File(_pathBmp);
            Uri outputFileUri = Uri.fromFile(imgFile);
            // From API 24 a content URI is used; the authority string must match a FileProvider
            // declared for this app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                outputFileUri = FileProvider.getUriForFile(
                this,"syrador.ad.cleantec.ServicioModActivity",
                imgFile);}

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extra.quickCapture", true);
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal)) {intent.putExtra("android.intent.extras.CAMERA_FACING", 1);}

            if(Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung")>=0) {
                if(intent.getPackage()!=null) {
                    if(intent.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung")>=0) {
                        _camaraSamsung=true;
                    }
                } else {
                    if(intent.resolveActivity(getPackageManager()) != null) {

                        String sApp=intent.resolveActivity(this.getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE);
                        if(sApp.indexOf("samsung")>=0 || sApp.indexOf("com.sec.android.app.camera")>=0) {_camaraSamsung=true;}
                    }
                }
            }

            if(_camaraSamsung) {getApp().set_CamaraSamsung(_camaraSamsung);}

            intent.putExtra("return-data", true);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, 1888);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityPlagasDetalle.CapturarFoto.", e );
        }
    }

    /**
     * Opens the signature screen; the result arrives with code 1889.
     */
    public void CapturarFirma(){

        try {
            if(_ParteServCompl){return;}
            Intent i=new Intent(this, ActivityFirma.class);
            startActivityForResult(i, 1889);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityPlagasDetalle.CaptuarFirma.", e );
        }
    }

    /**
     * Single-tap action. With no image shown, it opens the current non-image entry or picked file
     * in another app, choosing the MIME type from the name, or for a completed report it opens the
     * stored copy by rowguid. With an image shown, it rotates the image 90 degrees clockwise and
     * marks it changed and rotated for the next save.
     */
    public void RotarFoto() {
        try {
            ImageView imgFl = findViewById(R.id.imgFl);
            if (imgFl == null) return;

            if (imgFl.getDrawable() == null) {
                // Returns unless there is a picked path, or a stored non-image entry with a
                // non-zero number.
                if ((_currentNumFl == 0 || !_flNoImg) && _pathFlSel.equals("")) return;

                String pathFl = "", nomFl = "";
                if (_pathFlSel.equals("")) {
                    for (ObjParteServicioFichero fl : _objParteServicio.Ficheros) {
                        if (fl.NumFichero == _currentNumFl) {
                            pathFl = fl.RutaFichero;
                            nomFl = fl.NombreFichero;

                            if (_ParteServCompl) {
                                AbrirFicheroParteServCompletado(fl.rowguid);
                                return;
                            }
                        }
                    }
                } else
                    pathFl = _pathFlSel;

                if (!pathFl.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File documents = new File(pathFl);

                    Uri path_context;
                    // From API 30 a FileProvider content URI is used; below that, a plain file
                    // URI.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        path_context = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", documents);
                    } else {
                        path_context = Uri.fromFile(documents);
                    }

                    // With a picked path, nomFl stays empty, so the intent gets data without a
                    // type.
                    if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                        intent.setDataAndType(path_context, "application/pdf");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".jpg") || nomFl.toLowerCase(Locale.FRANCE).endsWith(".jpeg")) {
                        intent.setDataAndType(path_context, "image/jpeg");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                        intent.setDataAndType(path_context, "image/png");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                        intent.setDataAndType(path_context, "application/msword");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                        intent.setDataAndType(path_context, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    } else {
                        intent.setData(path_context);
                    }
                    startActivity(intent);
                }

                return;
            }

            if (_ParteServCompl) return;

            Bitmap _currentImg = _currentBmp;
            // Falls back to the shown bitmap when no override is held.
            if (_currentImg == null) _currentImg = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
            if (_currentImg == null) return;

            Matrix matrix = new Matrix();
            matrix.postRotate(90f);

            //Rotar la imagen

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(_currentImg, _currentImg.getWidth(), _currentImg.getHeight(), true);

            // When the scaling made a separate copy, the source is released before the rotated
            // bitmap is created, to lower peak memory while both copies would exist.
            if (scaledBitmap != _currentImg) _currentImg.recycle();
            System.gc();

            // A 90-degree rotation swaps width and height. The scaled copy is recycled once the
            // rotated bitmap exists.
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

            scaledBitmap.recycle();

            imgFl.setImageBitmap(rotatedBitmap);
            _imgCambiada = true;
            _imgRotada = true;

        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasDetalle.RotarFoto.", ex);
        } finally {
            try {
                System.gc();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Opens the in-app file browser, and the chosen path goes to FicheroSeleccionado.
     */
    private void SeleccionarFichero() {
        try {
            SimpleFileDialog FileOpenDialog = new SimpleFileDialog(this, "FileOpen", new SimpleFileDialog.SimpleFileDialogListener() {
                @Override
                public void onChosenDir(String chosenDir) {
                    FicheroSeleccionado(chosenDir);
                }
            });
            FileOpenDialog.default_file_name = "";
            FileOpenDialog.chooseFile_or_Dir();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.SeleccionarFichero.", ex, true);
        }
    }

    /**
     * Loads a picked file into the panel as a new entry. jpg, jpeg, gif, bmp and png count as
     * images. Any other extension, e.g. "informe.PDF" lowered to "pdf", is kept by path with its
     * name in the text box. A path with no dot uses the whole path as extension, so it counts as
     * non-image.
     */
    private void FicheroSeleccionado(String filePath) {
        try {
            if (filePath.equals("")) return;
            File file = new File(filePath);
            if (!file.exists()) return;

            _imgCambiada = true;
            _imgRotada = false;
            _currentNumFl = 0;
            _esFirma = false;
            String fileExt = filePath.substring((filePath.lastIndexOf(".") + 1)).toLowerCase(Locale.FRENCH);
            if (fileExt.equals("jpg") || fileExt.equals("jpeg") || fileExt.equals("gif") || fileExt.equals("bmp") || fileExt.equals("png")) {
                _flNoImg = false;
            } else {
                _flNoImg = true;
            }

            ImageButton imgButton = findViewById(R.id.btFlGuardar);
            if (imgButton != null) imgButton.setEnabled(true);

            //---Control 1---
            EditText tNombreFl = findViewById(R.id.txtFlNomb);
            if (tNombreFl != null) {
                tNombreFl.setText("");
                tNombreFl.setEnabled(true);
            }
            //---Control 2---

            ImageButton imgButton2 = findViewById(R.id.btFlGuardar2);
            // The second save button and name box are also updated when the layout has them.
            if (imgButton2 != null) imgButton2.setEnabled(true);
            EditText tNombreFl2 = findViewById(R.id.txtFlNomb2);
            if (tNombreFl2 != null) {
                tNombreFl2.setText("");
                tNombreFl2.setEnabled(true);
            }
            //-----

            if (!_flNoImg) {
                // The image is copied to a new file in the captures folder, as a camera capture
                // is, so rotating or resizing it on save leaves the user's own file as it is.
                _pathBmp = _app.CopiarACapturas(filePath, "." + fileExt);
                _nombreFichero = "";

                ImageView imgFl = findViewById(R.id.imgFl);
                if (imgFl == null) return;

                Bitmap src = CargarFicheroImagen(_pathBmp);

                //**** IMPORTANTE para liberar la memoria
                if (imgFl.getDrawable() != null) {
                    Bitmap toRecycle = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                    if (toRecycle != null) toRecycle.recycle();

                }
                System.gc();

                imgFl.setImageBitmap(src);
            } else {
                _pathFlSel = filePath;
                // The shown name is the last path segment.
                String fileName = filePath.substring((_pathFlSel.lastIndexOf("/") + 1));
                if (tNombreFl != null) tNombreFl.setText(fileName);
                if (tNombreFl2 != null) tNombreFl2.setText(fileName);
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.FicheroSeleccionado.", ex, true);
        }
    }

    /**
     * Treats the shared URI's path as a file path, so only URIs whose path exists on disk are
     * imported. The attachments tab is then shown unless configuration hid it.
     */
    private void FicheroCompartido(Uri URIFile) {
        if (URIFile == null) return;

        try {
            File file = new File(URIFile.getPath());
            if (!file.exists()) return;

            FicheroSeleccionado(URIFile.getPath());

            mTabHost = findViewById(R.id.tabhost);
            if (mTabHost == null) return;
            if (mTabHost.getTabWidget().getChildTabViewAt(4).getVisibility() != View.GONE)
                mTabHost.setCurrentTab(4);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.FicheroCompartido.", ex, true);
        }
    }

    /**
     * Opens a file of a completed report by rowguid. A copy on disk is used when found, at its
     * stored path or under the same name in the files folder; otherwise the Base64 content column
     * is decoded. The data goes to a temp file in the cache so a FileProvider URI can be granted
     * to viewers.
     */
    private void AbrirFicheroParteServCompletado(String rowguid) {
        if (rowguid == null) return;
        if (rowguid.equals("")) return;

        try {
            String fileName, filePath = "", sqlSelect;
            boolean existFileCache = false;

            sqlSelect = "SELECT NombreFichero, Fichero, RutaFichero FROM Partes_Servicios_Completados_Ficheros  WHERE rowguid = '" + rowguid.replace("'", "''") + "' AND NombreFichero <> '' ";
            rowTable row = getApp().dbHelp().ExecuteDataRow(sqlSelect);
            if (row == null) return;

            fileName = row.getString(0);
            // Names without an extension, or whose only dot is the first character, are rejected,
            // since the temp file needs both a prefix and a suffix.
            if (fileName.equals("") || fileName.lastIndexOf(".") <= 0) return;

            //---buscar el fichero en cache por si ya se ha descargado
            filePath = row.getString(2);
            try {
                if (!filePath.equals("")) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        if (filePath.lastIndexOf("/") > 0)
                            filePath = getApp().CarpetaFicheros() + "/" + filePath.substring((filePath.lastIndexOf("/") + 1));
                        else
                            filePath = "";

                        if (filePath.equals("")) {
                            existFileCache = false;
                        } else {
                            file = new File(filePath);
                            existFileCache = file.exists();
                        }
                    } else {
                        existFileCache = true;
                    }
                }
            } catch (Exception ignored) {
            }
            //---

            String file_Fn = fileName.substring(0, fileName.lastIndexOf("."));
            // File.createTempFile requires a prefix of at least three characters, so a name like
            // "ab.pdf" throws an exception that ends in the log.
            String file_Ext = fileName.substring(fileName.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

            File documents = getApplicationContext().getCacheDir();
            if (existFileCache) {
                try (FileInputStream in = new FileInputStream(filePath)) {
                    documents = File.createTempFile(file_Fn, file_Ext, documents);
                    try (FileOutputStream out = new FileOutputStream(documents)) {
                        CleanTECApp.Copiar(in, out);
                    }
                }
            } else {
                if (row.isNull(1)) return;
                String fileData = row.getString(1);
                if (fileData.equals("")) return;

                byte[] buf = Base64.decode(fileData, 0);
                if (buf == null) return;
                if (buf.length <= 0) return;

                documents = File.createTempFile(file_Fn, file_Ext, documents);
                FileOutputStream os = new FileOutputStream(documents);
                os.write(buf);
                os.close();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri path_context = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", documents);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (fileName.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent.setDataAndType(path_context, "application/pdf");
            } else {
                intent.setData(path_context);
            }

            try {
                // Read permission is granted to every app that can handle the intent, in addition
                // to the flag on the intent.
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, path_context, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception ignored) {
            }

            startActivity(intent);
            documents.deleteOnExit();

        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroServCompletado.", ex);
        }
    }

    /**
     * Opens the file at _pathBmp in another app through a temp copy in the cache. A MIME type from
     * _nombreFichero is set only when the path has no extension and a name is known; otherwise the
     * intent carries no type.
     */
    private void AbrirFicheroFoto() {
        try {
            if (_pathBmp == null) return;
            if (_pathBmp.equals("")) return;

            String file_Fn = _pathBmp;
            if (_pathBmp.lastIndexOf("/") > 0)
                file_Fn = _pathBmp.substring((_pathBmp.lastIndexOf("/") + 1));
            String file_Ext = "";
            // Example: "/c/foto.jpg" becomes prefix "foto" and suffix ".jpg" for the temp copy.
            if (file_Fn.lastIndexOf(".") > 0) {
                file_Ext = file_Fn.substring(file_Fn.lastIndexOf("."));
                file_Fn = file_Fn.substring(0, file_Fn.lastIndexOf("."));
            }

            File documents = getApplicationContext().getCacheDir();
            FileInputStream in = new FileInputStream(_pathBmp);
            documents = File.createTempFile(file_Fn, file_Ext, documents);
            FileOutputStream out = new FileOutputStream(documents);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            out.close();
            in.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri path_context = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", documents);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (!file_Ext.equals("") || _nombreFichero.equals("")) {
                intent.setData(path_context);
            } else {
                if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                    intent.setDataAndType(path_context, "application/pdf");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg") || _nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg")) {
                    intent.setDataAndType(path_context, "image/jpeg");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                    intent.setDataAndType(path_context, "image/png");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                    intent.setDataAndType(path_context, "application/msword");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                    intent.setDataAndType(path_context, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else {
                    intent.setData(path_context);
                }
            }

            try {
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, path_context, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception ignored) {
            }

            startActivity(intent);
            documents.deleteOnExit();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroFoto.", ex);
        }
    }

    /**
     * Rotates 601 ms after a click unless another click in the meantime reset _lImgClick. 601 is
     * just over the 600 ms double-click window, so the double-click check always decides first.
     */
    private void RotarFotoDiferido() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_lImgClick > 0 && (SystemClock.elapsedRealtime() - _lImgClick) > 600l) {
                    _lImgClick = 0;
                    RotarFoto();
                }
            }
        }, 601l);
    }

    //para obtener la ruta del fichero
    private String getRealPathFromDocumentUri(Uri uri) {
        // Takes the trailing digits of the URI as the media id, e.g. a URI ending in "/42" gives
        // 42, and asks the external images table for that row's DATA path. A URI that does not end
        // in digits, or an id with no row, gives an empty path.
        if (uri == null) return "";

        String filePath = "";
        String wholeID = "";

        //obtengo los ultimos caracteres numericos
        Pattern p = Pattern.compile("(\\d+)$");
        Matcher m = p.matcher(uri.toString());
        if (!m.find()) return "";
        wholeID = m.group();
        String col[] = {MediaStore.Images.Media.DATA};

        Cursor cursor = getApplicationContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, col, MediaStore.Images.Media._ID + "=?",
                        new String[]{wholeID}, null);
        int columnIndex = cursor.getColumnIndex(col[0]);
        if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    /**
     * Writes the whole report with Java serialization to a private file named from Serie and
     * Numero. It is skipped while closing, for completed reports and for reports without a
     * positive Numero.
     */
    private void GuardarParteServicioPersistente() {
        try {
            if (_objParteServicio == null) return;
            if (_cerrarAct) return;
            if (_ParteServCompl) return;
            if (_objParteServicio.Numero <= 0) return;

            String file = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";
            FileOutputStream fos = getApplicationContext().openFileOutput(file, MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(_objParteServicio);
            oos.close();
            fos.close();
        } catch (NotSerializableException ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicioPersistente(0).", ex);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicioPersistente.", ex);
        }
    }

    private void RecuperarParteServicioPersistente() {
        RecuperarParteServicioPersistente(false);
    }

    /**
     * Replaces _objParteServicio with the serialized copy, if its file exists, and reloads every
     * grid and the combo. Without Force it does nothing after a recreation, leaving the restore to
     * onRestoreInstanceState. A truncated or unreadable file is closed, deleted and logged, so the
     * next start falls back to the database copy.
     */
    private void RecuperarParteServicioPersistente(boolean Force) {
        try {
            if (_objParteServicio == null) return;
            if (_cerrarAct) return;
            if (_ParteServCompl) return;
            if (_objParteServicio.Numero <= 0) return;

            FileInputStream fis = null;
            ObjectInputStream ois = null;

            // The file name comes from the current object, so the copy read back belongs to the
            // same Serie and Numero.
            String file = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";

            try {
                if (_InstanceState && !Force) return;

                File f = getApplicationContext().getFileStreamPath(file);
                if (!f.exists()) return;

                fis = getApplicationContext().openFileInput(file);
                ois = new ObjectInputStream(fis);

                _objParteServicio = (ObjParteServicio) ois.readObject();

                ois.close();
                fis.close();

                if (_objParteServicio == null) return;

                // The grids are reloaded because they were built from the object that has just
                // been replaced.
                CargarGridPartesServicios();
                CargarGridActividades();
                CargarGridIncidencias();
                RellenarFicheros();
                CargarGridFicheros_TipoServ();
                CargarGridFicheros_Sitio();

            } catch (EOFException ex) //se ha guardado sin acabar de serializar el objeto
            {
                try {
                    if (ois != null) ois.close();
                    if (fis != null) fis.close();
                    File f = getApplicationContext().getFileStreamPath(file);
                    if (f.exists()) f.delete();
                } catch (Exception ignored) {
                }
                getApp().Log().LogError("Error ActivityPlagasDetalle.RecuperarParteServicioPersistente(0).", ex);
            } catch (IOException | ClassNotFoundException | ClassCastException ex) {
                try {
                    if (ois != null) ois.close();
                    if (fis != null) fis.close();
                    File f = getApplicationContext().getFileStreamPath(file);
                    if (f.exists()) f.delete();
                } catch (Exception ignored) {
                }
                getApp().Log().LogError("Error ActivityPlagasDetalle.RecuperarParteServicioPersistente(1).", ex);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.RecuperarParteServicioPersistente.", ex);
        }

    }

    private void MostrarDialogoReiniciarDiagnostico() {
        try {
            AlertDialog.Builder dialogConfirmar = new AlertDialog.Builder(this);
            dialogConfirmar.setMessage("¿Desea Reiniciar el diagnóstico?")
                    .setPositiveButton("Si", resultReiniciarDiagnostico)
                    .setNegativeButton("No", resultReiniciarDiagnostico)
                    .show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoReiniciarDiagnostico.", ex);
        }
    }

    /**
     * Quotes a value as an SQL string literal, doubling single quotes: it's becomes 'it''s'. A
     * null becomes the text 'null', because String.valueOf turns a null reference into "null".
     */
    private static String textoSQL(String valor)
    {
        return "'" + String.valueOf(valor).replace("'", "''") + "'";
    }

    /**
     * Deletes every task of the diagnosis service type for this report's Serie and Numero through
     * dtTareas, then shows how many were deleted. With the type code at 0, nothing is deleted and
     * the message reports 0.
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
                    // As in every ExecuteDataTable loop here, index 0 is skipped and data rows
                    // start at 1.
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

            getApp().MostrarMensajeEmergente(ActivityPlagasDetalle.this,"Diagnóstico reiniciado. Eliminados:" + String.valueOf(numBorrados));
        }
        catch(Exception ex)
        {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.BorrarDiagnostico.", ex);
        }

        return numBorrados;
    }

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
     * Works like BorrarDiagnostico, for the certificate service type.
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
     * Lists planned activity: one total row per service type, summing Unidades and taking
     * MAX(Campo9), each followed by the report's incidents of that type. Control-point service
     * types are left out. esParteEnPantalla filters by all selected reports; otherwise the filter
     * is the given report. The table choice follows the field _objParteServicio, not the argument.
     */
    private ArrayList<ObjParteServicioActividad> ListadoActividades(ObjParteServicio objParteServicio, boolean incluyeIncidencias, boolean esParteEnPantalla)
    {
        ArrayList<ObjParteServicioActividad> pListado = new ArrayList<>();

        try {

            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

            String sql = "";

            if (_objParteServicio.idInterno > 0)
                sql = " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, "
                        + " SUM(S.Unidades) AS Unidades, MAX(S.Campo9) AS Campo9 "
                        + " FROM PDA_Partes_Servicios AS PS ";
            else
                sql = " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, "
                        + " SUM(S.Unidades) AS Unidades, MAX(S.Campo9) AS Campo9 "
                        + " FROM Partes_Servicios_Pendientes AS PS ";

            // Tasks come from PDA_Tareas only for a terminal report that is completed; otherwise
            // they come from pending services.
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

            sql += " GROUP BY TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) ";


            String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);
            if(dt != null)
            {
                for(int i=1; i < dt.length; i++) {

                    int iCodTipoServicio = Integer.valueOf(dt[i][0]);
                    String sTipoServicio = String.valueOf(dt[i][1]);
                    int iUnidades = Integer.valueOf(dt[i][2]);
                    String sCampo9 = dt[i][3];

                    ObjParteServicioActividad pAct = new ObjParteServicioActividad();

                    pAct.CodigoTipoServicio = iCodTipoServicio;
                    pAct.TipoServicio = sTipoServicio;
                    pAct.Unidades = iUnidades;
                    pAct.Campo9 = sCampo9;
                    pListado.add(pAct);

                    // Incident rows reuse the total row's sTipoServicio instance, which the
                    // remaining-units loop below relies on.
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
                                if (cal.get(Calendar.YEAR) > 1900)
                                    sFechaPrevistaIncidencia = df.format(cal.getTime());
                            }

                            ObjParteServicioActividad pActInc = new ObjParteServicioActividad();
                            pActInc.RowGuidIncidencia = pInc.RowGuid;
                            pActInc.NumIncidencia = pInc.NumIncidencia;
                            pActInc.CodigoTipoServicio = iCodTipoServicio;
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

                // Incident rows sort by their number and get Color 1, which the grid shows in red.
                if(pAct.CodigoTipoIncidencia > 0){
                    pAct.Orden = pAct.NumIncidencia;
                    pAct.ColorIncidencia = 1;
                    continue;
                }

                // Mismo tipo de incidencia
                /////////////////////////////////////////////////////////
                int sum_Unidades = 0;
                // With a global incident, nothing remains. Otherwise the remaining units are
                // planned minus the units of incidents of the same type, clamped at 0: 10 planned
                // with incidents of 4 and 3 gives 3, and 10 with 12 gives 0.
                if(existeIncidenciaGlobal(objParteServicio)) {

                    sum_Unidades = pAct.Unidades;
                }
                else {
                    // Unidades realizadas
                    for (ObjParteServicioActividad pInc : pListado) {
                        // The == compares String references. It matches because each incident row
                        // was given the same sTipoServicio object as its total row.
                        if(pInc.CodigoTipoIncidencia > 0 && pInc.TipoServicio == pAct.TipoServicio)
                            sum_Unidades += pInc.Unidades;
                    }
                }
                pAct.UnidadesRealizadas = pAct.Unidades - sum_Unidades;
                if(pAct.UnidadesRealizadas < 0) pAct.UnidadesRealizadas = 0;
            }

            // Mostrar incidencias
            if(incluyeIncidencias == false)
            {
                // Incident rows are removed only after the totals have used them.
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
     * Returns the service type when all selected reports share exactly one; otherwise 0. A single
     * group gives a two-element result: index 0 plus one data row.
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
     * Turns the selection into an OR of (Serie, Numero) pairs on alias PS. "A/12" and "B/7" give (
     * PS.Serie = 'A' AND PS.Numero = 12 ) OR ( PS.Serie = 'B' AND PS.Numero = 7 ), wrapped in
     * brackets. Entries without exactly one slash or with a non-numeric number are skipped. With
     * none left, the result is ( 1 = 0 ), so queries return no rows.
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
                        if (tokensVal.length == 2) {
                            String sSerie = tokensVal[0];
                            String sNumero = tokensVal[1];

                            long lNumero;
                            try {
                                // trim allows spaces around the number, e.g. "A/ 12".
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
                    pCodigoIncidencia = obj;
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
     * Computes the units of a service type still free for an incident: planned units of that type
     * minus the units of the other incidents of that type, never below 0. With 10 planned and
     * another incident of 3, the result is 7. Other incidents are counted only when
     * pRowGuidIncidencia is non-empty, and a report without a positive Numero gives 0.
     */
    private int UnidadesDisponiblesTipoServicio(ObjParteServicio pListadoPrevio, int pCodigoTipoServicio, String pRowGuidIncidencia, boolean esParteEnPantalla) {

        int _Disponibles = 0;
        try {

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
     * True when any incident has the common service type; always false while _tipoServicioPartes
     * is 0.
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


    /**
     * Hides the soft keyboard for the focused view, then clears focus. When nothing has focus, a
     * throwaway view stands in so there is a view to take the window token from.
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


    /**
     * Locks the screen for viewing. It disables the edit buttons, dimming image buttons to alpha
     * 95 of 255, and disables the incident fields and observations. It then loads the grids and
     * the combo. _confAcc is cleared so Cancel and Back close without asking.
     */
    private void CargarDatosParteServicioSoloLectura() {
        try {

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
            Button mbtReiniciarDiagnostico = findViewById(R.id.btReiniciarDiagnostico);
            if (mbtReiniciarDiagnostico != null)
                mbtReiniciarDiagnostico.setEnabled(false);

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

    /**
     * Fills the service-type reference-files grid and decides the visibility of tab 6. The tab is
     * hidden first and shown again if this grid or the site grid has rows. With all four file
     * parameters off, it stays hidden.
     */
    private void CargarGridFicheros_TipoServ() {
        try {
            // Mostrar Objetos
            mTabHost = (TabHost) (findViewById(R.id.tabhost));
            mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);

            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend))
                return;

            // Controles
            TableFixHeaders gridFlTipServ = (TableFixHeaders) findViewById(R.id.gridFlTipServ);
            if (gridFlTipServ == null)
                return;

            if (_GridSize < 0)
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            // Titulo
            LinearLayout tbvFlTipServTitulo = (LinearLayout) findViewById(R.id.tbvFlTipServTitulo);

            // Grid ficheros sitio
            TableFixHeaders gridFlSitio = (TableFixHeaders) findViewById(R.id.gridFlSitio);

            // Cargar
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ) && _objParteServicio.TipoServicio > 0) {
                // The report's own type plus every type in the activity list, e.g. "5,8,9",
                // becomes the IN list.
                String sTipServs = String.valueOf(_objParteServicio.TipoServicio);

                // cargar relacionados
                ArrayList<ObjParteServicioActividad> lstTipoServicios = ListadoActividades(_objParteServicio, false, true);
                for (ObjParteServicioActividad serv : lstTipoServicios) sTipServs += "," + String.valueOf(serv.CodigoTipoServicio);

                String sql = " SELECT F.TipoServicio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid";
                sql += "   FROM TiposServicios_Ficheros F ";
                sql += " WHERE F.TipoServicio IN ( " + sTipServs + " ) ";
                // Only rows with a name and either stored content or a path are listed.
                sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";
                sql += " ORDER BY F.NombreFichero ";
                if (_adptFlTpServ == null) {
                    _adptFlTpServ = new MyAdapterTable(this, this, sql, "0;0;4.0;2.0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {
                    }.getClass().getEnclosingMethod().getName());
                    // Column 4, the hidden rowguid, is what a tap passes to
                    // AbrirFicheroTipoServicio.
                    _adptFlTpServ.SetnColValor(4);

                    _adptFlTpServ.Add_ValorSeleccionadoListener(valFlTipSrvSelect);
                } else
                    _adptFlTpServ.ActualizarSql(sql);

                gridFlTipServ.setAdapter(_adptFlTpServ);
            }

            // Visibility changes only once an adapter exists, that is, after a load under the
            // service-type parameter.
            if (gridFlTipServ.getAdapter() != null) {
                if (gridFlTipServ.getAdapter().getRowCount() > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
                    gridFlTipServ.setVisibility(View.VISIBLE);
                    tbvFlTipServTitulo.setVisibility(View.VISIBLE);
                } else {
                    gridFlTipServ.setVisibility(View.GONE);
                    tbvFlTipServTitulo.setVisibility(View.GONE);
                }
            }

            if (gridFlSitio != null && gridFlSitio.getAdapter() != null && gridFlSitio.getAdapter().getRowCount() > 0)
                mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridFicheros_TipoServ.", ex);
        }
    }

    /**
     * Fills the site reference-files grid, with the same tab 6 visibility rule, for reports with a
     * positive site code.
     */
    private void CargarGridFicheros_Sitio() {
        try {
            // Mostrar Objetos
            mTabHost = (TabHost) (findViewById(R.id.tabhost));
            mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);

            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend))
                return;

            // Controles
            TableFixHeaders gridFlSitio = (TableFixHeaders) findViewById(R.id.gridFlSitio);
            if (gridFlSitio == null)
                return;

            if (_GridSize < 0)
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            // Titulo
            LinearLayout tbvFlSitioTitulo = (LinearLayout) findViewById(R.id.tbvFlSitioTitulo);

            // Grid ficheros de tipos de servicio
            TableFixHeaders gridFlTipServ = (TableFixHeaders) findViewById(R.id.gridFlTipServ);

            // Cargar
            if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)
                || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) && _objParteServicio.CodigoSitio > 0) {

                String sCodigoTipo = "";

                // The site's type code is looked up only when type-site files are enabled. An
                // empty or absent code adds no type-site rows.
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
                    String sql = " SELECT CodigoTipo FROM Sitios WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(_objParteServicio.CodigoSitio);
                    sCodigoTipo = _app.dbHelp().ExecuteScalar_String(sql);
                    if (sCodigoTipo == null)
                        sCodigoTipo = "";
                }

                String sql = " SELECT F.CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid,";
                sql += "  '' AS CodigoTipoSitio, 'S' AS Tipo";
                sql += "   FROM Sitios_Ficheros F ";
                sql += " WHERE F.CodigoSitio = " + String.valueOf(_objParteServicio.CodigoSitio);
                sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";

                if (!sCodigoTipo.equals("")) {
                    // Prefijos del código de tipo de sitio
                    String sCodsTipoSit = "";
                    // Builds the prefixes of the type code: "ABC" gives 'A', 'AB', 'ABC'. Together
                    // with LIKE 'ABC%', this lists files of the type, of its shorter parent codes
                    // and of its longer child codes.
                    int nLong = sCodigoTipo.length();
                    for (int n = 1; n <= nLong; n++) {
                        if (!sCodsTipoSit.equals("")) sCodsTipoSit += ", ";
                        sCodsTipoSit += "'" + sCodigoTipo.substring(0, n) + "'";
                    }

                    sql += " UNION ";
                    sql += " SELECT 0 AS CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid,";
                    sql += "  F.CodigoTipoSitio, 'T' AS Tipo";
                    sql += "   FROM TiposSitios_Ficheros F ";
                    sql += " WHERE ( F.CodigoTipoSitio LIKE '" + sCodigoTipo + "%'";
                    sql += " OR F.CodigoTipoSitio IN ( " + sCodsTipoSit + " ) ) ";
                    sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";
                }

                if (_adptFlSit == null) {
                    _adptFlSit = new MyAdapterTable(this, this, sql, "0;0;4.0;2.0;0;0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {
                    }.getClass().getEnclosingMethod().getName());
                    _adptFlSit.SetnColValor(4);

                    _adptFlSit.Add_ValorSeleccionadoListener(valFlSitioSelect);
                } else
                    _adptFlSit.ActualizarSql(sql);

                gridFlSitio.setAdapter(_adptFlSit);
            }

            if (gridFlSitio.getAdapter() != null) {
                if (gridFlSitio.getAdapter().getRowCount() > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
                    gridFlSitio.setVisibility(View.VISIBLE);
                    tbvFlSitioTitulo.setVisibility(View.VISIBLE);
                } else {
                    gridFlSitio.setVisibility(View.GONE);
                    tbvFlSitioTitulo.setVisibility(View.GONE);
                }
            }

            if (gridFlTipServ != null && gridFlTipServ.getAdapter() != null && gridFlTipServ.getAdapter().getRowCount() > 0)
                mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridFicheros_Sitio.", ex);
        }
    }

    /**
     * Opens a service-type reference file by rowguid. A download URL takes precedence, and a
     * relative one is joined to the web-service base. Without a URL, the file is copied from its
     * local path or the same name in the files folder, or decoded from the Base64 column, into a
     * cache temp file shared through FileProvider.
     */
    private void AbrirFicheroTipoServicio(String CodigoUnico) {
        try {
            if (CodigoUnico == null) return;
            if (CodigoUnico.equals("")) return;

            // Buscar fichero
            String sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposServicios_Ficheros ";
            sql += " WHERE rowguid = '" + CodigoUnico.replace("'", "''") + "'";
            sql += " AND NombreFichero <> '' ";

            rowTable dr = getApp().dbHelp().ExecuteDataRow(sql);
            if (dr == null)
                return;

            String nomFichDest = dr.getString(0);
            if (nomFichDest.equals("") || nomFichDest.lastIndexOf(".") <= 0)
                return;

            boolean bFicheroCargado = false;
            String sCarpetaLocal = dr.getString(2);
            String sPathURL = dr.getString(3);
            if (sPathURL == null) sPathURL = "";

            try {
                // A local path counts only when there is no URL. A stored path that does not exist
                // is retried under the same name in the files folder, so "/old/dir/a.pdf" becomes
                // the files folder plus "/a.pdf".
                if (!sCarpetaLocal.equals("") && sPathURL.equals("")) {
                    File fichero = new File(sCarpetaLocal);
                    if (fichero.exists())
                        bFicheroCargado = true;
                    else if (sCarpetaLocal.lastIndexOf("/") <= 0)
                        bFicheroCargado = false;
                    else {
                        String sCarpetaLocalTemp = getApp().CarpetaFicheros();
                        sCarpetaLocalTemp += "/" + sCarpetaLocal.substring(sCarpetaLocal.lastIndexOf("/") + 1);

                        fichero = new File(sCarpetaLocalTemp);
                        if (!fichero.exists())
                            bFicheroCargado = false;
                        else {
                            bFicheroCargado = true;
                            sCarpetaLocal = sCarpetaLocalTemp;
                        }
                    }
                }
            } catch (Exception ex) {
                bFicheroCargado = false;
            }

            File file = null;
            // Obtener extensión correcta desde el fichero original
            String nomFichDestNoExtension = nomFichDest.substring(0, nomFichDest.lastIndexOf("."));
            String sExtension = nomFichDest.substring(nomFichDest.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

            File outDir = getApplicationContext().getCacheDir();

            if (sPathURL.equals("")) {
                if (bFicheroCargado) {
                    // El archivo existe en local
                    try (FileInputStream in = new FileInputStream(sCarpetaLocal)) {
                        file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            CleanTECApp.Copiar(in, out);
                        }
                    }
                } else {
                    // El archivo estaría en BDD (campo).
                    if (dr.isNull(1)) return;
                    String sFicheroB64 = dr.getString(1);
                    if (sFicheroB64.equals("")) return;

                    byte[] baDocumento = Base64.decode(sFicheroB64, Base64.DEFAULT);
                    if (baDocumento == null)
                        return;
                    if (baDocumento.length <= 0)
                        return;

                    file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(baDocumento);
                    fo.close();
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri localuri = null;
            if (sPathURL.equals("")) {
                localuri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                if (!sPathURL.startsWith("http")) {
                    // sacar path desde WSURL y concatenar con la uri de descarga del fichero
                    String sUrl = _app.wsUrl();
                    // The base is the web-service URL up to its last slash: base "x/ws/endpoint"
                    // and path "files/a.pdf" give "x/ws/files/a.pdf".
                    sUrl = sUrl.substring(0, sUrl.lastIndexOf("/"));
                    sPathURL = sUrl + "/" + sPathURL;
                }

                localuri = Uri.parse(sPathURL);
            }
            if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent = intent.setDataAndType(localuri, "application/pdf");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpg")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))) {
                intent = intent.setDataAndType(localuri, "image/jpeg");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                intent = intent.setDataAndType(localuri, "image/png");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                intent = intent.setDataAndType(localuri, "application/msword");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                intent = intent.setDataAndType(localuri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))) {
                intent = intent.setDataAndType(localuri, "application/vnd.ms-excel");
            } else {
                intent.setData(localuri);
            }

            try {
            // Si no es una URL:
            if (sPathURL.equals("")){
                // Read grants are needed only for the local content URI; a web URL is passed
                // without them.
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, localuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            } catch (Exception ex) {}

            startActivity(intent);

            // Borrar fichero temporal
            if (file != null)
            	file.deleteOnExit();
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroTipoServicio.", ex);
        }

    }

    /**
     * Follows the same procedure as AbrirFicheroTipoServicio, for site files. If the rowguid is
     * not found among site files and type-site files are enabled, the type-site table is searched
     * as well.
     */
    private void AbrirFicheroSitio(String CodigoUnico) {
        try {
            if (CodigoUnico == null) return;
            if (CodigoUnico.equals("")) return;

            // Buscar fichero
            String sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga ";
            sql += " FROM Sitios_Ficheros ";
            sql += " WHERE rowguid = '" + CodigoUnico.replace("'", "''") + "'";
            sql += " AND NombreFichero <> '' ";

            rowTable dr = getApp().dbHelp().ExecuteDataRow(sql);
            if (dr == null && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
                sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga";
                sql += " FROM TiposSitios_Ficheros ";
                sql += " WHERE rowguid = '" + CodigoUnico.replace("'", "''") + "'";
                sql += " AND NombreFichero <> '' ";

                dr = getApp().dbHelp().ExecuteDataRow(sql);
            }
            if (dr == null)
                return;

            String nomFichDest = dr.getString(0);
            if (nomFichDest.equals("") || nomFichDest.lastIndexOf(".") <= 0)
                return;

            boolean bFicheroCargado = false;
            String sCarpetaLocal = dr.getString(2);
            String sPathURL = dr.getString(3);
            if (sPathURL == null) sPathURL = "";

            try {
                if (!sCarpetaLocal.equals("") && sPathURL.equals("")) {
                    File fichero = new File(sCarpetaLocal);
                    if (fichero.exists())
                        bFicheroCargado = true;
                    else if (sCarpetaLocal.lastIndexOf("/") <= 0)
                        bFicheroCargado = false;
                    else {
                        String sCarpetaLocalTemp = getApp().CarpetaFicheros();
                        sCarpetaLocalTemp += "/" + sCarpetaLocal.substring(sCarpetaLocal.lastIndexOf("/") + 1);

                        fichero = new File(sCarpetaLocalTemp);
                        if (!fichero.exists())
                            bFicheroCargado = false;
                        else {
                            bFicheroCargado = true;
                            sCarpetaLocal = sCarpetaLocalTemp;
                        }
                    }
                }
            } catch (Exception ex) {
                bFicheroCargado = false;
            }

            // Obtener extensión correcta desde el fichero original
            String nomFichDestNoExtension = nomFichDest.substring(0, nomFichDest.lastIndexOf("."));
            String sExtension = nomFichDest.substring(nomFichDest.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

            File outDir = getApplicationContext().getCacheDir();
            File file = null;

            if (sPathURL.equals("")) {
                if (bFicheroCargado) {
                    // El archivo existe en local
                    try (FileInputStream in = new FileInputStream(sCarpetaLocal)) {
                        file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            CleanTECApp.Copiar(in, out);
                        }
                    }
                } else {
                    // El archivo estaría en BDD (campo).
                    if (dr.isNull(1)) return;
                    String sFicheroB64 = dr.getString(1);
                    if (sFicheroB64.equals("")) return;

                    byte[] baDocumento = Base64.decode(sFicheroB64, Base64.DEFAULT);
                    if (baDocumento == null)
                        return;
                    if (baDocumento.length <= 0)
                        return;

                    file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(baDocumento);
                    fo.close();
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri localuri;
            if (sPathURL.equals("")) {
                localuri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                if (!sPathURL.startsWith("http")) {
                    // sacar path desde WSURL y concatenar con la uri de descarga del fichero
                    String sUrl = _app.wsUrl();
                    sUrl = sUrl.substring(0, sUrl.lastIndexOf("/"));
                    sPathURL = sUrl + "/" + sPathURL;
                }

                localuri = Uri.parse(sPathURL);
            }
            if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent = intent.setDataAndType(localuri, "application/pdf");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpg")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))) {
                intent = intent.setDataAndType(localuri, "image/jpeg");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                intent = intent.setDataAndType(localuri, "image/png");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                intent = intent.setDataAndType(localuri, "application/msword");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                intent = intent.setDataAndType(localuri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))) {
                intent = intent.setDataAndType(localuri, "application/vnd.ms-excel");
            } else {
                intent.setData(localuri);
            }

            try {
            // Si no es una URL:
            if (sPathURL.equals("")){
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, localuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            } catch (Exception ex) {}

            startActivity(intent);

            // Borrar fichero temporal
            if (file != null)
            	file.deleteOnExit();
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroSitio.", ex);
        }
    }

    /**
     * Opens the generic table screen on the site's visible, non-discontinued contacts, ordered by
     * name. It also passes an update that marks a contact discontinued, with a [value] token in
     * place of the contact number. The chosen number comes back with code 2302.
     */
    public void MostrarLContactos() {
        try {
            int nCodSitio = _objParteServicio.CodigoSitio;
            if (nCodSitio <= 0) return;

            // Sql
            String sql = " SELECT sc.NumContacto, SC.NombreContacto, sc.Telefono1, sc.Email ";
            sql += " FROM Sitios_Contactos SC ";
            sql += " WHERE SC.CodigoSitio = " + String.valueOf(nCodSitio);
            sql += " AND SC.Descatalogado = 0 AND SC.Visible = 1 ";
            sql += " ORDER BY SC.NombreContacto ";

            String sqlOut = "update Sitios_Contactos set Descatalogado = 1, regModif = 1 "
                + "where CodigoSitio = " + String.valueOf(nCodSitio) + " and numContacto = [value] ";

            Intent myIntent = new Intent(ActivityPlagasDetalle.this, ActivityLTabla.class);
            myIntent.putExtra("sql", sql);
            myIntent.putExtra("sql_borrar", sqlOut);
            myIntent.putExtra("titulo", "Contactos");
            myIntent.putExtra("valuefield", 0);
            myIntent.putExtra("cols_width", "0.5;2;1;2;2.6");
            myIntent.putExtra("tabla", "Contactos");
            myIntent.putExtra("nuevo", "Sitios_Contactos");

            startActivityForResult(myIntent, 2302);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarLClientes.", ex);
        }
    }

    /**
     * Opens the contact editor for the site and contact number; nothing happens for a report
     * without a site. On return, code 2303 reopens the contact list.
     */
    public void ModificarContacto(int nContacto) {
        try {
            Intent myIntent = new Intent(ActivityPlagasDetalle.this, ActivitySitioContacto.class);

            // Lanzar
            if (_objParteServicio.CodigoSitio > 0) {
                myIntent.putExtra("idSitio", _objParteServicio.CodigoSitio);
                myIntent.putExtra("numcontacto", nContacto);
                startActivityForResult(myIntent, 2303);
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasDetalle.ModificarSitio.", ex);
        }
    }
}
