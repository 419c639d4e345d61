/*
 * Edits one service task through tabs for the service, questions, products, client signature and
 * attached files. onCreate reads configuration, loads or creates the task from the intent extras
 * and its service part, then fills the questionnaire and the grids; _objTar and _objParteServicio
 * are the shared state that most methods read. Child screens for lists, camera, picker and
 * signature answer through onActivityResult, which routes by request code and uses image fields
 * set just before each launch. Save or cancel deletes the objTarea.ser file that
 * onSaveInstanceState writes and that a fresh start restores.
 */
package syrador.ad.cleantec.plagas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import androidx.core.content.FileProvider;

import syrador.ad.cleantec.ActivityFirma;
import syrador.ad.cleantec.ActivityLTabla;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.Cuestionarios;
import syrador.ad.cleantec.CustAlertDialog;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjInfoActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;
import syrador.ad.cleantec.Objetos.ObjTareaProducto;
import syrador.ad.cleantec.Objetos.ObjTareaRespuesta;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;
import syrador.ad.cleantec.ValorSeleccionadoListener;
import syrador.ad.cleantec.rowTable;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in instance fields shared by the UI callbacks and by onActivityResult. The image
 * and signature fields are a hand-off between a launch method and the matching result branch, so
 * they must be set before startActivityForResult and are read only after the result arrives.
 */
public class ServicioModActivityPlagas extends BaseActivity {

	/**
	 * Current task. CargarDatosTarea replaces it with the stored record and
	 * RecuperarTareaPersistente with the deserialized copy, so a reference to the old object kept
	 * elsewhere goes stale after either call. GuardarTareaPersistente reads this field directly
	 * and skips writing when it is null, rather than writing an empty task.
	 */
	private ObjTarea _objTar = new ObjTarea();
	/**
	 * Lazily recreates an empty task when the field is null, for example after a restore read a
	 * null object, so callers can use the result without a null check.
	 */
	private ObjTarea getTarea() {
        if (_objTar == null)
            _objTar = new ObjTarea();

        return _objTar;
    }

	/**
	 * Zone and product-type codes read from configuration in onCreate; an empty string means
	 * unset. _CodigoZonaPlagas must be non-empty for the product list to open, and
	 * _CodigoZonaTratamientosChoque is matched as a prefix of the part's zone code.
	 */
	private String _CodigoZonaPlagas = "";
	private String _CodigoZonaLegionella = "";
	private String _CodigoZonaTratamientosChoque = "";
	/**
	 * Used as a LIKE prefix on Productos.CodigoTipo, so a value "X" lists every product whose type
	 * code starts with "X"; an empty value matches every type.
	 */
	private String _CodigoTipoProductoPlagas = "";

	/**
	 * Read-only mode disables the save, product and signature buttons, makes GuardarRegistro close
	 * without saving, makes GuardarTareaPersistente skip the file, and makes image capture and
	 * selection return early.
	 */
	private boolean _SoloLectura = false;
	/**
	 * Set from the "Completado" extra. A completed part disables the same buttons as read-only,
	 * skips the pending-part lookup in onCreate and skips PrecargarCuestionario, but unlike
	 * _SoloLectura it does not stop GuardarRegistro from saving.
	 */
	private boolean _ParteServCompl = false;
	/**
	 * Service part the task belongs to; its CodigoSitio, CodigoZona, Serie and Numero scope most
	 * of the SQL below. Comparing the task's idSitio with CodigoSitio tells whether the task is on
	 * the part's own site or on another one, which changes how answers and products are preloaded.
	 */
	private ObjParteServicio _objParteServicio = new ObjParteServicio();
	/**
	 * Holds "Serie/Numero" keys such as "A/12"; the pending-part path in onCreate needs exactly
	 * one entry and closes the activity otherwise.
	 */
	private ArrayList<String> partesServiciosSeleccionados = null;

	/**
	 * Positions of the tabs created by NuevaPestana in onCreate. They must follow the same order
	 * as those calls, because getChildTabViewAt is indexed by them. Service-type files and site
	 * files share tab 4.
	 */
	private final int _ixTab_Serv = 0;
	private final int _ixTab_Preg = 1;
	private final int _ixTab_Prodt = 2;
	private final int _ixTab_Firma = 3;
	private final int _ixTab_FlTipSrvTipoSitio = 4;

	/**
	 * True when Android recreated the activity with a saved state; RecuperarTareaPersistente then
	 * skips reading objTarea.ser unless it is forced.
	 */
	private boolean _InstanceState = false;
	/**
	 * Set by QuitarLastActivity once the user saved or cancelled. A later onSaveInstanceState then
	 * does not write again the objTarea.ser file that was just deleted.
	 */
	private boolean _cerrarAct = false;
	/**
	 * Height factor for the bottom button bar, read from configuration; 1 or any value at or below
	 * zero leaves the layout as it is.
	 */
	private Double _escBotones = 1d;
	/**
	 * When true, save, cancel and back each ask for confirmation before acting.
	 */
	private boolean _confAcc = false;
	/**
	 * Set in the finally block of onCreate. CargarCuestionario uses it to delay the deferred
	 * questionnaire load by 250 ms after creation and by 750 ms during it.
	 */
	private boolean _onCreate_finish = false;

	/**
	 * Service-type codes from configuration; 0 means not configured. Most comparisons below also
	 * require a value above zero, so that a task with type 0 does not match an unset setting.
	 */
	private int _tiposervicio_alta_punto_control = 0;
	private int _tiposervicio_diagnostico_situacion = 0;
	private int _tiposervicio_gestion_punto_control = 0;
	private int _tiposervicio_certificado_punto_control = 0;
	/**
	 * Semicolon-separated entries of the form questionnaire-question-answer, parsed by
	 * TextoFirmaCertificadoChoque.
	 */
	private String _preguntas_firma_obligatoria_certificado_choque = "";

	/**
	 * Request code for the camera. onActivityResult also accepts this result with a null intent
	 * when _pathBmp holds the output file.
	 */
	private static final int rqCode_Foto = 1888;
	/**
	 * The open question-image dialog, the question's button whose tag carries the answer info, and
	 * the question number. CrearDialogoPreguntaImagen sets all three and cancelling clears them.
	 * The methods that save, load or delete a question image return at once unless all three are
	 * set.
	 */
	private Dialog _diagRespImg = null;
	private View _btRespImg = null; 
	/**
	 * Button of the question whose signature is being captured. Its tag holds the stored file
	 * number, 0 when there is none, which CapturarFirma passes to the signature screen.
	 */
	private View _btRespFirma = null; 
	private int _curNumPregImg = 0;
	/**
	 * Request code for picking an existing image for a question through ACTION_GET_CONTENT.
	 */
	private static final int rqCode_FotoPregSel = 41001;
	
	/**
	 * Request code for question signatures; the client signature uses the view id
	 * R.id.imgFirmaCliente as its request code instead.
	 */
	private static final int rqCode_Firma = 1889;
	
	/**
	 * Image hand-off state read by GuardarFichero and GuardarImagenRespuesta. _currentNumFl is 0
	 * for a new file or holds the number of the file being replaced; every image result branch
	 * resets it to 0 before saving.
	 */
	private int _currentNumFl = 0;
	/**
	 * When not null it is saved instead of the bitmap shown in the view; the delete methods reset
	 * it to null.
	 */
	private Bitmap _currentBmp = null;
	/**
	 * Passed to GenerarFicheroImagen and stored on the file record; in onActivityResult only the
	 * question-signature branch sets it to true.
	 */
	private boolean _esFirma = false;
	/**
	 * When true the file is not an image and its path comes from _pathFlSel instead of a rendered
	 * bitmap; every result branch here sets it to false.
	 */
	private boolean _flNoImg = false;
	/**
	 * Passed to GenerarFicheroImagen. GuardarFirma sets it to true after drawing the client data
	 * onto the signature bitmap.
	 */
	private boolean _imgRotada = false;
	/**
	 * Forces the image to be regenerated on disk at save time, even when the file record already
	 * has a path.
	 */
	private boolean _imgCambiada = false;
	/**
	 * Path of the latest capture or signature file. CapturarFoto sets it before launching the
	 * camera so the camera writes there, and the save methods replace it with the path the data
	 * layer returns.
	 */
	private String _pathBmp = "";
	private String _pathFlSel = "";
	
	/**
	 * Set when the device manufacturer contains "samsung" and the camera package resolved for the
	 * capture intent contains "samsung" or "com.sec.android.app.camera"; it is pushed to the
	 * application so onSaveInstanceState persists the task and _pathBmp.
	 */
	private boolean _camaraSamsung = false;

	/**
	 * Products switch: true only when the Term_CargarProductos parameter is on and, on database
	 * version 5.35 or later, the service type is flagged with CargarListaProductos = 1.
	 */
	private boolean _actProdt = false;
	/**
	 * Request codes of the three ActivityLTabla lists that fill the product line being edited.
	 */
	private static final int rqCode_LProd = 1041;
	private static final int rqCode_LAreaTratadaProd = 1042;
	private static final int rqCode_LAmbitosProd = 1043;
	/**
	 * Product line being edited; null means none is selected. The setters create it on demand as a
	 * manual line (EsCompra true, quantities 0). Lines with EsCompra false, added from the control
	 * points, cannot have their product or area changed.
	 */
	private ObjTareaProducto _curLinProd = null;

	//grid
	private int _GridSize = -1; //pixeles
	/**
	 * Grid adapter created once and then given a new query with ActualizarSql; onDestroy removes
	 * the selection listener it was given.
	 */
	private MyAdapterTable _adptProd = null;

	/**
	 * Comma-separated question numbers placed inside SQL IN (...) clauses; the product list is
	 * also split on "," and parsed as integers.
	 */
	private String _preguntas_producto_gestion_puntocontrol = "";
	private String _preguntas_cantidad_gestion_puntocontrol = "";
	private String _preguntas_estadook_gestion_puntocontrol = "";

	/**
	 * Placeholder text of the area button. GuardarProducto compares the button text with it so the
	 * placeholder is stored as an empty area instead of as text.
	 */
	private final String lblSeleccionarAreaTratada = "Seleccionar Área tratada";

	private boolean _Term_UnidadesSinDecimales = false;

	private MyAdapterTable _adptFlTpServ = null;
	private MyAdapterTable _adptFlSit = null;

	/**
	 * Prefix of client signature file names; onCreate finds an existing signature by matching this
	 * prefix.
	 */
	private final String NombreFicheroFirmaCliente = "firma_cliente";

	/**
	 * Forwarded to ActivityFirma as PermitirFirmaNula.
	 */
	private boolean _permitirFirmaNula = false;

	/**
	 * Number of the stored client signature file, -1 when there is none; the delete button passes
	 * it to BorrarFirma.
	 */
	private int _num_fichero_firma_cliente = -1;

	//#region Constructores

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup runs in a fixed order: layout and tabs, configuration, the extras that load or
		// create the task, the restore from objTarea.ser, then the buttons of each tab. Any
		// exception is logged and the activity stays open with whatever was set up; the finally
		// block still marks creation as finished.
		try {
			super.onCreate(savedInstanceState);
			// Portrait is forced; recreation is covered instead by the objTarea.ser file written
			// in onSaveInstanceState.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //este activity no admite rotaciones
			if (savedInstanceState != null) _InstanceState = true;

			// A window feature must be requested before setContentView, otherwise the platform
			// throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.servicio_mod_plagas);

			mTabHost = (TabHost) findViewById(R.id.tabhost);
			mTabHost.setup();
			// Added in the order that the _ixTab_ constants expect.
			NuevaPestana("tab_servicio", "Servicio", R.drawable.clockprueba, R.color.blue2, R.id.tbvServicio);
			NuevaPestana("tab_preguntas", "Preguntas", R.drawable.checkcuestionario2, R.color.green, R.id.tbvPreguntas);
			NuevaPestana("tab_productos", "Productos", R.drawable.tab_productos_ico, R.color.light_pink2, R.id.tbvProductos);
			NuevaPestana("tab_firma_plagas", "Firmar", R.drawable.firmacliente, R.color.orange, R.id.tbvFirmasPlagas);
			NuevaPestana("tab_fl_tipserv", "Ficheros", R.drawable.paper_clip5, R.color.light_yellow2, R.id.tbvFlTipServ);
			mTabHost.setCurrentTab(_ixTab_Preg);

			// Configuration is read before the extras, because the extras block decides _actProdt
			// and then loads the task, which uses these codes and service types.
			_escBotones = getApp().dbFunc().ValorDoubleParametro(SqlKeys.Term_EscalaBotServc);
			_confAcc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ConfirmAccionesServicio);

			_CodigoZonaPlagas = getApp().dbFunc().ValorParametro("wsad_skpl_codigozonaplagas");
			_CodigoZonaLegionella = getApp().dbFunc().ValorParametro("wsad_skpl_codigozonalegionella");
			_CodigoZonaTratamientosChoque = getApp().dbFunc().ValorParametro("wsad_skpl_codigozonatratamientoschoque");
			_CodigoTipoProductoPlagas = getApp().dbFunc().ValorParametro("wsad_skpl_codigotipoproductoplagas");

			_tiposervicio_alta_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_alta_punto_control");
			_tiposervicio_diagnostico_situacion = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_diagnostico_situacion");
			_tiposervicio_gestion_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_gestion_punto_control");
			_tiposervicio_certificado_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_certificado_punto_control");

			_preguntas_firma_obligatoria_certificado_choque = getApp().dbFunc().ValorParametro("wsad_skpl_preguntas_firma_obligatoria_certificado_choque");

			_preguntas_producto_gestion_puntocontrol = getApp().dbFunc().ValorParametro("wsad_skpl_preguntas_producto_gestion_puntocontrol");
            _preguntas_cantidad_gestion_puntocontrol = getApp().dbFunc().ValorParametro("wsad_skpl_preguntas_cantidad_gestion_puntocontrol");
            _preguntas_estadook_gestion_puntocontrol = getApp().dbFunc().ValorParametro("wsad_skpl_preguntas_estadook_gestion_puntocontrol");

			_permitirFirmaNula = getApp().dbFunc().ValorBooleanoParametro("wsad_skpl_permitir_firma_nula");
			_Term_UnidadesSinDecimales = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_UnidadesSinDecimales);

			ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
			ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
			//colores botones confirmar/cancelar servicio
			setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarpreguntascustom);
			// Save and cancel take the background registered for the selected tab id in
			// colores_pestanas.
			mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
				// Called when a different tab is selected.
				public void onTabChanged(String tabId) {
					//el color de fondo del botón guardar cambia de color según la pestaña seleccionada
					setButtonGuardarAceptarBackgroundColor(colores_pestanas.get(tabId));
				}
			});


			try {
				// Starts empty so the completed-part branch can add its key.
				if(partesServiciosSeleccionados == null) partesServiciosSeleccionados = new ArrayList<String>();

				boolean tareaCargada = false;
				//parametros
				Bundle extras = getIntent().getExtras();
				if(extras != null){
					// Either flag may be absent; a missing key keeps the field default of false.
					if(extras.containsKey("Completado")) _ParteServCompl = extras.getBoolean("Completado");
					if(extras.containsKey("SoloLectura")) _SoloLectura = extras.getBoolean("SoloLectura");
					boolean parteServicioCargado = false;
					int idTarea = 0;
					int codSitio = 0;
					int idTipServ = 0;
					//solo se puede seleccionar un parte de servicio a la vez
					if(extras.containsKey("IdParteServicio")) {
						// Completed-part path: a positive id loads that part and records its
						// "Serie/Numero" key, while zero or less ends the activity as cancelled.
						// finish only schedules closing, so the rest of onCreate still runs.
						int IdParteServicio = extras.getInt("IdParteServicio");
						if(IdParteServicio > 0){
							_objParteServicio = getApp().dtPartesServicios().getRegistroParteServicio(IdParteServicio);
							partesServiciosSeleccionados.add(_objParteServicio.Serie + "/" + String.valueOf(_objParteServicio.Numero));
							parteServicioCargado = true;
						}
						else {
							setResult(RESULT_CANCELED);
							finish();
							System.gc();
						}
					}
					// Pending-part path, used when no completed part was loaded: the IdPartes
					// extra must hold exactly one "Serie/Numero" key. For "A/12" the split gives
					// serie "A" and number 12. A key without "/" or with more parts leaves
					// _objParteServicio unchanged, and a non-numeric number throws and is logged
					// by the catch below.
					if(!parteServicioCargado && !_ParteServCompl) {
						//parte de servicio pendiente
						partesServiciosSeleccionados = getIntent().getStringArrayListExtra("IdPartes");
						if(partesServiciosSeleccionados == null) partesServiciosSeleccionados = new ArrayList<String>();
						if(partesServiciosSeleccionados.size() == 1){
							String serieNum = partesServiciosSeleccionados.get(0);
							if(serieNum.contains("/")) {
								String[] splt = serieNum.split("/");
								if (splt.length == 2) {
									String serie = splt[0];
									int num = Integer.parseInt(splt[1]);

									_objParteServicio = _app.dtPartesServicios().getRegistroParteServicioPendiente(serie, num);
								}
							}
						}
						else{
							// Any count other than one closes the activity as cancelled.
							setResult(RESULT_CANCELED);
							finish();
							System.gc();
						}
					}
					if(extras.containsKey("CodigoSitio")) codSitio = extras.getInt("CodigoSitio");
					if(extras.containsKey("TipoServicio")) idTipServ = extras.getInt("TipoServicio");
					// Products are shown only when both the terminal setting and the service type
					// allow them; the flag must be known before CargarDatosTarea runs below.
					boolean cargarProductos = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos);
					boolean tipoServicioConProductos = false;
                    // Older schemas are not asked for CargarListaProductos, so products stay off
                    // there.
                    if (getApp().DBVersion() >= 5.35) {
                        String sql = " SELECT CodigoInterno FROM TiposServicios WHERE CargarListaProductos = 1 AND CodigoInterno = " + String.valueOf(idTipServ);
                        // A non-null scalar is taken as proof that the service type carries the
                        // flag.
                        if (getApp().dbHelp().ExecuteScalar_Int(sql) != null) {
                            tipoServicioConProductos = true;
                        }
                    }
                    if (cargarProductos && tipoServicioConProductos) _actProdt = true;


                    // Existing-task path: a positive IdTarea loads it; zero or less leaves
                    // tareaCargada false, which closes the activity below.
                    if(extras.containsKey("IdTarea")) {
						idTarea = extras.getInt("IdTarea");
						if(idTarea > 0 ) {
							CargarDatosTarea(idTarea);
							tareaCargada = true;
						}
					}
					else if(extras.containsKey("Serie") && extras.containsKey("Numero")) {
						// New-task path: the task is built from the extras and the part, saved
						// once so it gets an internal id, and then reloaded through
						// CargarDatosTarea like an existing one.
						getTarea().Serie = extras.getString("Serie");
						getTarea().Numero = extras.getInt("Numero");
						if(extras.containsKey("NumeroServicio")) getTarea().NumeroServicio = extras.getInt("NumeroServicio");
						if(extras.containsKey("RowGuid")) getTarea().RowGuid = extras.getString("RowGuid");
						getTarea().ParteServicios = true;

						// Site and service type from the extras win only when positive; zone, area
						// and employee always come from the part.
						if(codSitio > 0 ) getTarea().idSitio = codSitio;
						getTarea().codZona = _objParteServicio.CodigoZona;
						getTarea().codArea = _objParteServicio.Area;
						if(idTipServ > 0 ) getTarea().TipoServicio = idTipServ;
						getTarea().idEmpleado = _objParteServicio.CodigoEmpleado;

						// The tracking code joins serie and number with "-", so serie "A" and
						// number 12 give "A-12".
						getTarea().CodigoSeguimiento = getTarea().Serie + "-" + String.valueOf(getTarea().Numero);
						// The questionnaire code is resolved from the service type, date and site
						// before the first save.
						getTarea().CodCuestionario = getApp().dbFunc().CodigoCuestionarioTarea(getTarea().idInterno, getTarea().TipoServicio, getTarea().Fecha, getTarea().idSitio);
						//setear estado pendiente si es necesario
						if(getTarea().Estado() == 3) getTarea().set_Estado(0);
						getTarea().EnEspera = true; //pendientes sync
						// Saved after a task in state 3 has been set back to state 0 and EnEspera
						// set. The code then relies on the save having filled idInterno: if it is
						// still 0 the task is not loaded and the activity closes below.
						getApp().dtTareas().GuardarTarea(getTarea());

						if(getTarea().idInterno > 0 ) {
							CargarDatosTarea(getTarea().idInterno);
							tareaCargada = true;
						}
					}

					// The signature tab is shown only when the caller passed the tbFirmaPlagas
					// extra, whatever its value.
					if(extras.containsKey("tbFirmaPlagas")) mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Firma).setVisibility(View.VISIBLE);
					else mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Firma).setVisibility(View.GONE);

				}
				//cerrar formulario si no se ha podido cargar la tarea
				if(!tareaCargada){
					// Reached when no task could be loaded, including when there were no extras at
					// all; the activity closes with RESULT_OK and the persistence file is deleted.
					// An exception thrown earlier in the block skips this check, and onCreate goes
					// on with whatever task was set.
					QuitarLastActivity();
					setResult(RESULT_OK);
					finish();
					System.gc();
					return;
				}
			}
			catch(Exception ex){
				getApp().Log().LogError("Error ServicioModActivityPlagas.Parametros (getIntent).", ex);
			}

			//persistencia tarea servicio
			RecuperarTareaPersistente();

			// The restore call above may already have replaced the task with the copy from
			// objTarea.ser, so from here on the buttons and labels reflect that copy.
			if(_ParteServCompl || _SoloLectura)
			{
				btGuardar.setEnabled(false);
				btGuardar.setImageAlpha(95);
			}

			btGuardar.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// With confirmations off the task is saved at once; otherwise ConfirmarGuardar
					// asks first.
					if(_confAcc) ConfirmarGuardar();
					else GuardarRegistro();
				}
			});
			//cancelar
			btCancelar.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if(_confAcc) ConfirmarCancelar();
					else
					{
						QuitarLastActivity();
						setResult(RESULT_CANCELED);
						finish();
						System.gc();
					}
				}
			});

			// Pestaña Servicio
			Button btSitio = (Button) findViewById(R.id.btSitio);
			// A layout without this button ends setup here; the finally block still runs.
			if(btSitio == null) return;
			btSitio.setText("Sitio");
			if(getTarea().idSitio > 0){
				// When the task is on a site other than the part's own, the label uses the
				// site-and-type text instead of the plain site text.
				if(getTarea().idSitio != _objParteServicio.CodigoSitio)
					btSitio.setText(getApp().dbFunc().texto_SitioTipoSitio(getTarea().idSitio));
				else btSitio.setText(getApp().dbFunc().texto_Sitio(getTarea().idSitio));
			}

			Button btEmail = (Button) findViewById(R.id.btEmail);
			if(btEmail == null) return;
			btEmail.setText("Email");
			if(getTarea().idSitio > 0){
				// The site's email replaces the placeholder only when it is non-empty.
				String email = getApp().dbFunc().Sitio_Email(getTarea().idSitio);
				if(email.length() > 0) btEmail.setText(email);
			}

			Button btTipServ = (Button) findViewById(R.id.btTipServ);
			if(btTipServ == null) return;
			btTipServ.setText("Tipo Servicio");
			if(getTarea().TipoServicio > 0){
				btTipServ.setText(getApp().dbFunc().texto_TipoServicio(getTarea().TipoServicio));
			}

			EditText txtObserv = (EditText) findViewById(R.id.txtObserv);
			if(txtObserv != null){
				// Stored observations use "|" as line separator, so "a|b" shows as two lines.
				txtObserv.setText(getApp().dbFunc().texto_SitioObservaciones(getTarea().idSitio).replace("|", "\n"));
			}

			//pestaña productos
			if(!_actProdt) mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Prodt).setVisibility(View.GONE);

			//cargar productos
			if(_actProdt) CargarGridProductos();

			// The product buttons are wired only when products are enabled; in completed or
			// read-only mode they are wired but disabled.
			Button btnProductSelect = (Button) findViewById(R.id.btProductSelect);
			if(btnProductSelect != null && _actProdt){
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btnProductSelect.setEnabled(false);
				}
				btnProductSelect.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MostrarLProductos();
					}
				});
			}

			EditText txtProductCant = (EditText) findViewById(R.id.txtProductCant);
			if(txtProductCant != null){
				// A new product entry starts with quantity "0".
				txtProductCant.setText("0");
			}

			Button btnProductAreaTratadaSelect = (Button) findViewById(R.id.btProductAreaTratadaSelect);
			if(btnProductAreaTratadaSelect != null && _actProdt){
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btnProductAreaTratadaSelect.setEnabled(false);
				}
				btnProductAreaTratadaSelect.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MostrarLAreaTratada();
					}
				});
			}

			Button btnProductAmbitoSelect = (Button) findViewById(R.id.btProductAmbitoSelect);
			if(btnProductAmbitoSelect != null && _actProdt){
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btnProductAmbitoSelect.setEnabled(false);
				}
				btnProductAmbitoSelect.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MostrarLAmbitosProducto();
					}
				});
			}

			ImageButton btProdNuevo = (ImageButton) findViewById(R.id.btProdNuevo);
			if(btProdNuevo != null && _actProdt)
			{
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btProdNuevo.setEnabled(false);
					btProdNuevo.setImageAlpha(95);
				}
				btProdNuevo.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						LimpiarDatosProducto();
					}
				});
			}

			ImageButton btProdGuardar = (ImageButton) findViewById(R.id.btProdGuardar);
			if(btProdGuardar != null && _actProdt){
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btProdGuardar.setEnabled(false);
					btProdGuardar.setImageAlpha(95);
				}
				btProdGuardar.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						GuardarProducto();
					}
				});
			}

			ImageButton btProdBorrar = (ImageButton) findViewById(R.id.btProdBorrar);
			if(btProdBorrar != null && _actProdt){
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btProdBorrar.setEnabled(false);
					btProdBorrar.setImageAlpha(95);
				}
				btProdBorrar.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						BorrarLineaProducto();
					}
				});
			}

			//pestaña firmas (plagas)
			ImageButton btFirmaCliente = (ImageButton) findViewById(R.id.btFirmaCliente);
			if(btFirmaCliente != null){
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btFirmaCliente.setEnabled(false);
					btFirmaCliente.setImageAlpha(95);
				}
				// Tapping the signature button first validates and saves the task, see
				// ConfirmarCapturarFirma.
				btFirmaCliente.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ConfirmarCapturarFirma();
					}
				});
			}

			ImageButton btBorrarFirmaCliente = (ImageButton) findViewById(R.id.btBorrarFirmaCliente);
			if(btBorrarFirmaCliente != null){
				//modo solo lectura
				if(_ParteServCompl || _SoloLectura)
				{
					btBorrarFirmaCliente.setEnabled(false);
					btBorrarFirmaCliente.setImageAlpha(95);
				}
				btBorrarFirmaCliente.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Passes -1 when no client signature is stored.
						BorrarFirma(R.id.imgFirmaCliente, _num_fichero_firma_cliente);
					}
				});
			}

			ImageView imgFirmaCliente = (ImageView) findViewById(R.id.imgFirmaCliente);
			if(imgFirmaCliente != null){
				//busca firma cliente guardada
				for(ObjTareaFichero fl : getTarea().Ficheros){
					// Every file whose name starts with the prefix is loaded in turn, so with
					// several matches the last one in the list is shown and its number is kept.
					if(fl.NombreFichero.startsWith(NombreFicheroFirmaCliente)){
						imgFirmaCliente.setImageBitmap(CargarFicheroImagen(fl.RutaFichero));
						_num_fichero_firma_cliente = fl.NumFichero;
					}
				}
			}

			//Enfocar scrollview al top
			ScrollView scroll = (ScrollView) findViewById(R.id.scrollServicio);
			if(scroll != null) scroll.smoothScrollTo(0,0);

			//botones
			if(_escBotones > 0 && _escBotones != 1){
				LinearLayout lyBotonesInf = (LinearLayout) findViewById(R.id.lyBotonesInf);
				if(lyBotonesInf != null){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyBotonesInf.getLayoutParams();
                    // Only a fixed positive height is scaled; for example 60 px with factor 1.5
                    // becomes 90 px. MATCH_PARENT and WRAP_CONTENT are negative constants, so they
                    // give 0 and are left alone.
                    int newHeight = (params.height > 0 ? (int) (params.height * _escBotones.doubleValue()) : 0);
                    if(newHeight > 0){
                        params.height = newHeight;
                        lyBotonesInf.setLayoutParams(params);
                    }
                }
			}

			//si solo hay una pestaña visible se oculta
			ocultarTabCuandoEsUnico();
		}
		catch (Exception ex) {
			_app.Log().LogError("Error ServicioModActivityPlagas.onCreate.", ex);
		}
		finally{
			// Marks creation as done even after an early return or an exception.
			_onCreate_finish = true;
		}
    }
	 
	/**
	 * Persists the unsaved task only when the Term_RotarPantalla setting is on or the
	 * application's camera flag from get_CamaraSamsung is set. The tab index and, in the flag
	 * case, the pending capture path go to the application through ObjInfoActividad.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		try{
			//persistencia tarea servicio
			if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) || getApp().get_CamaraSamsung()){
				GuardarTareaPersistente();
				ObjInfoActividad infoActividad = new ObjInfoActividad();
				infoActividad.NombreActividad = "ServicioModActivityPlagas";
				infoActividad.LastMillis = System.currentTimeMillis(); 
				mTabHost = (TabHost) findViewById(R.id.tabhost);
				infoActividad.TabIndex = mTabHost.getCurrentTab();
				
				// The capture path is stored only when the camera flag is set and a path exists.
				if(getApp().get_CamaraSamsung() && !_pathBmp.equals("")) infoActividad.pathBmp = _pathBmp;
				
				getApp().GuardarInfoActividad(infoActividad);
			}
		}
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.onSaveInstanceState.", ex); 
		}			
	}	
	
	@Override
	public void onDestroy() {
		try
		{
			// Each listener removal has its own try, so one failure does not stop the others; the
			// listeners were added when each grid adapter was first created.
			_app.dtCuest().FormularioDestroy(this);
			try{ValorSeleccionadoListener listener = valProdSelect; if(listener != null && _adptProd != null) _adptProd.Remove_ValorSeleccionadoListener(listener);}
			catch (Exception ex) { }
			try{ValorSeleccionadoListener listener = valFlTipSrvSelect; if(listener != null && _adptFlTpServ != null) _adptFlTpServ.Remove_ValorSeleccionadoListener(listener);}
			catch (Exception ex) { }
			ValorSeleccionadoListener listener = valFlSitioSelect; if(listener != null && _adptFlSit != null) _adptFlSit.Remove_ValorSeleccionadoListener(listener);
		}
		catch (Exception ex) {}
	    super.onDestroy();	
	}
	
	@Override
	public void onBackPressed() {
	    try
	    {
	        // Back acts like cancel: with confirmations on it asks; otherwise it goes back without
	        // clearing the last_activity preference or the persistence file.
	        if(_confAcc) ConfirmarCancelar();
	        else super.onBackPressed();  
	    } 
	    catch(IllegalStateException ise) {} //If the activity has already been finished.
	    catch (Exception ex) {
	        _app.Log().LogError("Error ServicioModActivityPlagas.onBackPressed.", ex);
	    } 
	}	
	
	//#endregion

	//#region AccionesActividad
	
	private void QuitarLastActivity()
	{
		// Called on every deliberate exit. Setting _cerrarAct first stops a later
		// onSaveInstanceState from writing the task again, and clearing last_activity and deleting
		// objTarea.ser keep the next start from restoring this task.
		try{
			_cerrarAct = true;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("last_activity", "").apply();
			editor.commit();
			//borra archivo referente a tarea
			File ficheroTarea = getApplicationContext().getFileStreamPath("objTarea.ser");
			// Without this delete the next fresh start would restore the task from the file.
			if(ficheroTarea.exists()) ficheroTarea.delete();
		}
		catch(Exception ex){
			_app.Log().LogError("Error ServicioModActivityPlagas.QuitarLastActivity.", ex);	
		}
	}	
	
	@Override
	public void onRestart() { 
		super.onRestart();
	}	

	/**
	 * Builds the dialog but does not show it; the caller shows and dismisses it.
	 */
	public AlertDialog DialgoAlertaMensaje(String message){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Mensaje");
		dialog.setMessage(message);

		return dialog;
	}
	
	/**
	 * When exactly one tab header is visible, hides that header and selects its tab, leaving the
	 * content without a tab bar; with two or more visible headers it returns unchanged.
	 */
	private void ocultarTabCuandoEsUnico(){
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		View tabFound = null;
		int ixTabFound = -1;
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			View tv = mTabHost.getTabWidget().getChildAt(i);
		    if(tv.getVisibility() == View.VISIBLE){
			    //hay más de una pestaña visible
			    if(tabFound != null) return;
			   	tabFound = tv; 
			   	ixTabFound = i;
		    }
		}
		tabFound.setVisibility(View.GONE);
		mTabHost.setCurrentTab(ixTabFound);
	}
	
	/**
	 * Applies the same background to save and cancel; either button may be absent from the layout.
	 */
	public void setButtonGuardarAceptarBackgroundColor(int backgroundOptions) {
		ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
		if (btGuardar != null) btGuardar.setBackgroundResource(backgroundOptions);
		ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
		if (btCancelar != null) btCancelar.setBackgroundResource(backgroundOptions);
	}	

	/**
	 * The guards run in order: nothing to write, a deliberate exit already happened, or read-only
	 * mode. The open questionnaire is written into the task first, so answers typed into the views
	 * are part of the serialized copy.
	 */
	private void GuardarTareaPersistente(){
		try{
			if(_objTar == null) return;
			if(_cerrarAct) return; //no debe guardar si ha salido mediante los botones guardar o cancelar
			if(_SoloLectura) return; //no hay que guardar nunca nada si está en modo de sólo lectura
			
			//guardar info cuestionario
			getApp().dtCuest().GuardarCuestionario(this, _objTar, true);
			
			// The task is written with Java serialization to a private file named objTarea.ser,
			// overwriting any earlier copy. Every object reachable from the task must be
			// serializable, otherwise NotSerializableException is logged.
			FileOutputStream fos = getApplicationContext().openFileOutput("objTarea.ser", MODE_PRIVATE);
			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(fos);
				os.writeObject(getTarea());
			}
			finally {
				// Streams are closed even when writing fails; closing the object stream also
				// closes the file stream, and the second close does nothing more.
				if(os != null) os.close();
				fos.close();
			}
		}
		catch(NotSerializableException nse){
            getApp().Log().LogError("Error ServicioModActivityPlagas.GuardarTareaPersistente(0).", nse);
		}	    	
	    catch (Exception ex) {
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.GuardarTareaPersistente.", ex);
	    }		
	}
	
	private void RecuperarTareaPersistente(){
		RecuperarTareaPersistente(false);
	} 
	
	/** Closes a failed restore's streams and deletes its file, so the next start does not fail on it again. */
	private void DescartarTareaPersistente(ObjectInputStream ois, FileInputStream fis){
    	// Close and delete errors are ignored because this only runs while another failure is
    	// being handled.
    	try{
    		if(ois!=null) ois.close();
    		if(fis!=null) fis.close();
    		File ficheroTarea = getApplicationContext().getFileStreamPath("objTarea.ser");
    		if(ficheroTarea.exists()) ficheroTarea.delete();
    	}
    	catch(Exception ex){}
	}

	/**
	 * Restores the task from objTarea.ser when the activity starts fresh or when forced, replacing
	 * what onCreate loaded, and refreshes the product and file grids from it. The questionnaire
	 * views are not rebuilt here. Any read failure, such as a truncated file (EOFException) or a
	 * changed class, discards the file.
	 */
	private void RecuperarTareaPersistente(boolean forzar){
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try{
			//refrescar variable
			if(_InstanceState && !forzar) return;

			File ficheroTarea = getApplicationContext().getFileStreamPath("objTarea.ser");
			// No file means there is nothing to restore, and the loaded task stays.
			if(!ficheroTarea.exists()) return;
			
			fis = getApplicationContext().openFileInput("objTarea.ser");
			ois = new ObjectInputStream(fis);
			// A null object leaves _objTar null, and getTarea then supplies an empty task.
			_objTar = (ObjTarea) ois.readObject();
			ois.close();
			fis.close();
			
			if(_objTar == null) return;

			//cargar grid productos
			if(_actProdt) CargarGridProductos();
			//cargar grid ficheros tipo servicio
			CargarGridFicheros_TipoServ();
            //cargar grid ficheros tipo sitio
            CargarGridFicheros_Sitio();
		}
	    catch (EOFException eofe) {
	    	DescartarTareaPersistente(ois, fis);
            getApp().Log().LogError("Error ServicioModActivityPlagas.RecuperarTareaPersistente(0).", eofe);
	    } 	    
	    catch(NotSerializableException nse){
	    	DescartarTareaPersistente(ois, fis);
            getApp().Log().LogError("Error ServicioModActivityPlagas.RecuperarTareaPersistente(1).", nse);
	    } 	    
	    catch (Exception ex) {
	    	DescartarTareaPersistente(ois, fis);
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.RecuperarTareaPersistente.", ex); 
	    }		
	}	
	
	/**
	 * Routes every child result by request code. The client-signature branch uses
	 * R.id.imgFirmaCliente as its code; the product, area and method branches fill _curLinProd;
	 * the picker, question-signature and camera branches set the image hand-off fields and save at
	 * once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			if(requestCode == R.id.imgFirmaCliente && resultCode == RESULT_OK && data!=null) {
				// The signature screen returns either "firma" bytes or a "borrar_firma" file to
				// delete; if both are present the new signature wins.
				Object obj_firma = data.getExtras().get("firma");
				Object obj_borrar_firma = data.getExtras().get("borrar_firma");
				
				if(obj_firma != null){
					byte[] byteArray = (byte[]) obj_firma;
					// The request code doubles as the id of the ImageView to update.
					ImageView imageResult = (ImageView) findViewById(requestCode);
					//liberar Bitmap si se ha mostrado algo anteriormente
					if (imageResult.getDrawable() != null) {
						// The old bitmap is recycled before a new one is set, and a recycled
						// bitmap must not be drawn again, which is why setImageBitmap follows
						// before any redraw.
						Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
						if (bmd != null) {
							bmd.recycle();
						}
					}
					System.gc();					
					// A fixed locale keeps the digits of the timestamp independent of the device
					// locale. The name has second precision, so two signatures in the same second
					// share a name and the second file overwrites the first.
					SimpleDateFormat generadorNombre = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
					// The name is the prefix, "_", a 14-digit timestamp and ".png".
					String nombreFichero = NombreFicheroFirmaCliente + "_" + generadorNombre.format(new Date()) + ".png";
					String pathImg =  _app.CarpetaCapturas() +"/"+ nombreFichero;
					
					// The bytes are written unchanged, so the file holds whatever format the
					// signature screen produced; only the name says PNG.
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pathImg));
					bos.write(byteArray);
					bos.flush();
					bos.close();
					
					imageResult.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
					
					// GuardarFirma draws the client data onto the image and stores it as a task
					// file.
					GuardarFirma(imageResult.getId(), nombreFichero, pathImg);
				}
				else if(obj_borrar_firma != null) {
					// In this branch the file to delete arrives as a service-part file, unlike the
					// question-signature branch, which receives a task file.
					ObjParteServicioFichero flFA = (ObjParteServicioFichero) obj_borrar_firma;
					BorrarFirma(requestCode, flFA.NumFichero);
				}
			}
			else if(requestCode == rqCode_LProd) {
				// The list returns its first column (valuefield 0), the product's CodigoInterno;
				// non-numeric values are ignored.
				if (resultCode == RESULT_OK && data != null) {
					String numLinea = data.getStringExtra("value");
					if (numLinea != null) {
						if (getApp().isNumeric(numLinea)) {
							Integer codProd = Integer.parseInt(numLinea);
							// A result with no line being edited starts a new manual line.
							if (_curLinProd == null) {
								_curLinProd = new ObjTareaProducto();
								_curLinProd.EsCompra = true;
								_curLinProd.Cantidad = 0d;
								_curLinProd.CantidadSugerida = 0d;
							}
							_curLinProd.CodigoProducto = codProd;
							Button btProductSelect = (Button) findViewById(R.id.btProductSelect);
							if (btProductSelect != null) {
								btProductSelect.setText(getApp().dbFunc().texto_Producto(_curLinProd.CodigoProducto));
							}
						}
					}
				}
			}
			else if(requestCode == rqCode_LAreaTratadaProd) {
				// The chosen area text is stored in Observaciones, the field where product lines
				// keep their treated area.
				if (resultCode == RESULT_OK && data != null) {
					String val = data.getStringExtra("value");
					if(val != null){
						if(val.length() > 0) {
							if (_curLinProd == null) {
								_curLinProd = new ObjTareaProducto();
								_curLinProd.EsCompra = true;
								_curLinProd.Cantidad = 0d;
								_curLinProd.CantidadSugerida = 0d;
							}
							_curLinProd.Observaciones = val;
							Button btProductAreaTratadaSelect = (Button) findViewById(R.id.btProductAreaTratadaSelect);
							if (btProductAreaTratadaSelect != null) {
								btProductAreaTratadaSelect.setText(_curLinProd.Observaciones);
							}
						}
					}
				}
			}
			else if(requestCode == rqCode_LAmbitosProd) {
				// The value is the method code from the first column; the button shows its
				// description.
				if (resultCode == RESULT_OK && data != null) {
					String val = data.getStringExtra("value");
					if(val != null) {
						if(val.length() > 0) {
							if (_curLinProd == null) {
								_curLinProd = new ObjTareaProducto();
								_curLinProd.EsCompra = true;
								_curLinProd.Cantidad = 0d;
								_curLinProd.CantidadSugerida = 0d;
							}
							_curLinProd.CodigoAmbito = val;
							Button btProductAmbitoSelect = (Button) findViewById(R.id.btProductAmbitoSelect);
							if (btProductAmbitoSelect != null) btProductAmbitoSelect.setText(getApp().dbFunc().descripcion_Ambito(_curLinProd.CodigoAmbito));
						}
					}
				}
			}
			//Seleccionar imagen
			else if(requestCode == rqCode_FotoPregSel && resultCode == RESULT_OK && data != null) {
				// Needs an open question dialog, otherwise the pick is ignored. The copy keeps the
				// extension found after the last "." of the source path, e.g. ".jpg".
				if(data.getData() != null && _diagRespImg != null){
					// The chosen image is copied to a new file in the captures folder, as a camera
					// capture is, so saving it leaves the user's own file as it is.
					String origen = getRealPathFromDocumentUri(data.getData());
					_pathBmp = _app.CopiarACapturas(origen, origen.substring(origen.lastIndexOf(".")));
					ImageView imageResult = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
					Bitmap photo = CargarFicheroImagen(_pathBmp);
					
					//liberar Bitmap si se ha mostrado algo anteriormente
					if (imageResult.getDrawable() != null) {
						Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
						if (bmd != null) {
							bmd.recycle();
						}
					}
					System.gc();
					
					// The dialog shows the copy, and the flags mark it as a changed image, so
					// GuardarImagenRespuesta renders a new file instead of keeping a stored path.
					imageResult.setImageBitmap(photo);
					_imgCambiada = true;
					_imgRotada = false;
					_currentNumFl = 0;
					_esFirma = false;
					_flNoImg = false;
					
					ImageButton btFlGuardar = (ImageButton) _diagRespImg.findViewById(R.id.btFlGuardar);
					if(btFlGuardar != null) btFlGuardar.setEnabled(true);
					EditText txtFlNomb = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
					if(txtFlNomb != null){
						txtFlNomb.setText("");
						txtFlNomb.setEnabled(true);
					}
					//Guardar imagen
					GuardarImagenRespuesta();
				}		
			}
			else if(requestCode == rqCode_Firma && resultCode == RESULT_OK && data!=null) {
				// Question signatures: a new signature is written to a timestamped file and saved
				// through GuardarFichero; a delete request removes the file and resets the
				// question's button.
				Object obj_firma = data.getExtras().get("firma");
				Object obj_borrar_firma = data.getExtras().get("borrar_firma");
				
				if(obj_firma != null){
					byte[] byteArray = (byte[]) obj_firma;
					// imgFl is looked up in the activity layout, not in a dialog; without that
					// view the result is dropped.
					ImageView imageResult = (ImageView) findViewById(R.id.imgFl);
					if(imageResult == null) return;
					//liberar Bitmap si se ha mostrado algo anteriormente
					if (imageResult.getDrawable() != null) {
						Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
						if (bmd != null) {
							bmd.recycle();
						}
					}
					System.gc();
					
					SimpleDateFormat generadorNombre = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
					String nombreFichero = generadorNombre.format(new Date()) + ".png";
					//Guardar pathBmp
					_pathBmp =  _app.CarpetaCapturas() +"/"+ nombreFichero;
					
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(_pathBmp));
					bos.write(byteArray);
					bos.flush();
					bos.close();
					
					imageResult.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
					_imgCambiada = true;
					_imgRotada = false;
					_currentNumFl = 0;
					// Marks the file as a signature for GenerarFicheroImagen and for the stored
					// record.
					_esFirma = true;
					_flNoImg = false;
					//activar botón Guardar
					ImageButton btFlGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
					if(btFlGuardar != null) btFlGuardar.setEnabled(true);
					EditText txtFlNomb = (EditText) findViewById(R.id.txtFlNomb);
					if(txtFlNomb != null){
						txtFlNomb.setText("");
						txtFlNomb.setEnabled(true);
					}
					//Guardar imagen
					GuardarFichero();
				}
				else if(obj_borrar_firma != null) {
					ObjTareaFichero flFA = (ObjTareaFichero) obj_borrar_firma;
					// BorrarFichero deletes the number held in _currentNumFl, so that field is set
					// from the returned file first.
					_currentNumFl = flFA.NumFichero;
					BorrarFichero();

					if(_btRespFirma != null) {
						ImageButton btRespFirma = (ImageButton) _btRespFirma;
						btRespFirma.setImageResource(R.drawable.sign_ico2_32);
						// Tag 0 means the question has no signature file, so the next capture
						// opens the signature screen empty.
						btRespFirma.setTag(0);
						boolean refresh = data.getExtras().getBoolean("refrescar", false);
						// With "refrescar" set, the signature screen opens again for the same
						// question straight after the delete.
						if (refresh) CapturarFirma(btRespFirma, _numeroFirmaPregunta);
					}
				}		
			}
			//Guardar imagen
			else if(requestCode == rqCode_Foto && resultCode == RESULT_OK && (data != null || !_pathBmp.equals(""))) {
				//mover foto a la carpeta de capturas de la app
				if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp) && !_pathBmp.equals("")){
					// Camera result, accepted even with a null intent when _pathBmp names the
					// output file. When Term_FotosEnMemoriaApp is on, the photo is moved into the
					// app's own captures folder under the same file name; if the move fails,
					// _pathBmp keeps the original path.
					File fOr = new File(_pathBmp);
					if(fOr.exists()) {
						String carpetaFotosApp = getApp().CarpetaAppCapturas();
						// The file name is everything from the last "/", so "/dir/x.jpg" becomes
						// the app folder followed by "/x.jpg".
						String pathImgAppBBDD =  carpetaFotosApp + _pathBmp.substring(_pathBmp.lastIndexOf("/"));
						File fDes = new File(pathImgAppBBDD);
						if(getApp().MoveFile(fOr, fDes))
						{ 
							_pathBmp = pathImgAppBBDD;
						}
					}
				}
				//Reducir foto
				if(!_pathBmp.equals("")) _app.ReducirImagen(_pathBmp);
				
				// The activity-level image view is used only when no question dialog is open.
				ImageView imageResult = (ImageView) findViewById(R.id.imgFl);
				ImageView imageResult2 = (ImageView) findViewById(R.id.imgFl2);
				//grid preguntas
				if(_diagRespImg != null && _btRespImg != null && _curNumPregImg > 0){
					// A question dialog is open: the photo goes to the dialog's view and is saved
					// as the question's image, and the return below keeps the activity-level view
					// untouched.
					imageResult = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
					Bitmap photo = null;
					// The file at _pathBmp is preferred; the "data" extra, a small preview some
					// cameras return, is used only when no path was set.
					if(!_pathBmp.equals("")) photo = CargarFicheroImagen(_pathBmp);
					else if (data != null) photo = (Bitmap) data.getExtras().get("data");
	
					//liberar Bitmap si se ha mostrado algo anteriormente
					if (imageResult.getDrawable() != null) {
						Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
						if (bmd != null) {
							bmd.recycle();
						}
					}
					System.gc();
					
					imageResult.setImageBitmap(photo);
					_imgCambiada = true;
					_imgRotada = false;
					_currentNumFl = 0;
					_esFirma = false;
					_flNoImg = false;
					
					ImageButton btFlGuardar = (ImageButton) _diagRespImg.findViewById(R.id.btFlGuardar);
					if(btFlGuardar != null) btFlGuardar.setEnabled(true);
					EditText txtFlnomb = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
					if(txtFlnomb != null){
						txtFlnomb.setText("");
						txtFlnomb.setEnabled(true);
					}
					//Guardar imagen
					GuardarImagenRespuesta();
					
					return;
				}
				
				//imagen 1
				if(imageResult != null){
					Bitmap photo = null;
					// Same source rule as in the dialog branch.
					if(!_pathBmp.equals("")) photo = CargarFicheroImagen(_pathBmp);
					else if (data != null) photo = (Bitmap) data.getExtras().get("data");

					//liberar Bitmap si se ha mostrado algo anteriormente
					if (imageResult.getDrawable() != null) {
						Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
						if (bmd != null) {
							bmd.recycle();
						}
					}
					System.gc();
					
					imageResult.setImageBitmap(photo);
					
					_imgCambiada = true;
					_imgRotada = false;
					_currentNumFl = 0;
					_esFirma = false;
					_flNoImg = false;
					
					ImageButton btFlGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
					if(btFlGuardar != null) btFlGuardar.setEnabled(true);
					EditText txtFlnomb = (EditText) findViewById(R.id.txtFlNomb);
					if(txtFlnomb != null){
						txtFlnomb.setText("");
						txtFlnomb.setEnabled(true);
					}
					//Guardar imagen
					GuardarFichero();
				}		
			}
		}
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.onActivityResult.", ex); 
		}				
	}
	
	//#endregion 	
	
	//#region AccionesFormulario
	
	private void CargarDatosTarea(int idTarea){
		// Loads the stored task and everything that depends on it, in an order that matters:
		// answers are preloaded before the questionnaire is built so they appear in it, and
		// products are recalculated before the grid is drawn. Ids of zero or less are ignored.
		if(idTarea <= 0) return;
		try
		{
			_objTar = getApp().dtTareas().getRegistroTarea(idTarea);
			
			//mostrar pestaña cuestionario
			mTabHost = (TabHost) findViewById(R.id.tabhost);
			// The questions tab is shown only when the task has a questionnaire.
			if(getTarea().CodCuestionario > 0){
				mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Preg).setVisibility(View.VISIBLE);  
			}
			else{
				mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Preg).setVisibility(View.GONE);
			}

			//cargar cuestionario
			LinearLayout ly = (LinearLayout) findViewById(R.id.lyPreguntas);
			PrecargarCuestionario();
			CargarCuestionario(getTarea(), ly, true, true);
			//cargar grid productos
			if(_actProdt) {
				// True unless a shock-treatment zone code is set and the part's zone starts with
				// it. With code "Z", a part in zone "Z7" gives false, so its product lines are
				// left as stored and only drawn.
				boolean notTratamientoDeChoque = (_CodigoZonaTratamientosChoque.length() > 0 && _objParteServicio.CodigoZona.startsWith(_CodigoZonaTratamientosChoque) ? false : true);
				//debe traer los productos para calcular las cantidades de los productos (excepto de las zonas de tratamientos de choque)
                if (notTratamientoDeChoque) {
                    PrecargarProductos();
                }
                CargarGridProductos();
            }
			//cargar grid ficheros tipo servicio
			CargarGridFicheros_TipoServ();
            //cargar grid ficheros tipo sitio
            CargarGridFicheros_Sitio();
			//activar botón guardar
			ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
			// Enables save unless in read-only mode; for a completed part onCreate disables it
			// again afterwards, because that check runs later.
			if(_SoloLectura){
				if(btGuardar != null){
					//modo sólo lectura
					btGuardar.setEnabled(false);
					btGuardar.setImageAlpha(95);
				}
			}
			else{
				if(btGuardar != null){
					btGuardar.setEnabled(true);
					btGuardar.setImageAlpha(255);
				}
			}
		}
	    catch (Exception ex) {
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.CargarDatosTarea.", ex);
	    }		

	}	

	/**
	 * Saves and closes. Read-only mode only closes with RESULT_OK and returns false. Otherwise the
	 * questionnaire is validated, its answers are stored, the task is marked for sync and saved,
	 * and only a successful task save clears persistence and finishes; any failure leaves the
	 * activity open with a message.
	 */
	private boolean GuardarRegistro(){
		boolean savedOK = false;
	    try {
	    	//Evitar crear registros nuevos y modificar los existentes
	    	if(_SoloLectura){
				QuitarLastActivity();
				setResult(RESULT_OK);
				finish();
				System.gc();
				return false;
	    	} 
	    	
			ObjTarea tarea = getTarea(); 

			// An empty string means the questionnaire passed validation; any other text is shown
			// to the user.
			String err = getApp().dtCuest().ComprobarCuestionario(this, tarea);
			if(err.length() == 0){
				//guardar Cuestionario
				if (getApp().dtCuest().GuardarCuestionario(this, tarea, true)) {
					//guardar tarea
					tarea.EnEspera = true; //pendientes sync
					savedOK = getApp().dtTareas().GuardarTarea(tarea);
		    
					if (savedOK) {
						getApp().myToast_guardado(R.string.lb_registro);
	    		
						QuitarLastActivity();
						setResult(RESULT_OK);
						finish();
						System.gc();
					}
					else {
						getApp().myToastShort("Registro NO Guardado");
					}
				}
			    else {
					getApp().myToastShort("Error al Guardar Cuestionario Servicio");
			    }
			}
			else{
				getApp().MostrarMensajeEmergente(this, err);
			}
	    }
	    catch (Exception ex) {
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.GuardarRegistro.", ex, true);
	    }
	    
	    return savedOK;
	}	
	
    private void ConfirmarGuardar(){
	    try
	    {
    		// From Android 9 (API 28) the app's own dialog is used; older versions get a standard
    		// AlertDialog whose "No" button does nothing.
    		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog dlgCustAlert = new CustAlertDialog(this);
                dlgCustAlert.SetMensaje("¿Desea Guardar el Servicio?");
                dlgCustAlert.setCancelable(true);
                dlgCustAlert.SetListenerAceptar(new OnClickListener() {
                    @Override
                    public void onClick(View view) { GuardarRegistro(); }
                });

                dlgCustAlert.show();
            }
    		else {
                // Both buttons share the listener, which acts only on the positive choice.
                new AlertDialog.Builder(this).setMessage("¿Desea Guardar el Servicio?").setPositiveButton("Si", resultGuardarServicio)
                        .setNegativeButton("No", resultGuardarServicio).show();
            }
	    }
	    catch (Exception ex) {
	        getApp().Log().LogError("Error ServicioModActivityPlagas.ConfirmarGuardar.", ex);
	    }				
    }
	
    private void ConfirmarCancelar(){
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog dlgCustAlert = new CustAlertDialog(this);
                dlgCustAlert.SetMensaje(getResources().getString(R.string.msg_pregunta_cancelar_salir));
                dlgCustAlert.setCancelable(true);
                dlgCustAlert.SetListenerAceptar(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);
                        finish();
                        System.gc();
                    }
                });
				dlgCustAlert.show();
            }
            else {
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir))
                        .setPositiveButton("Si", resultCancelar).setNegativeButton("No", resultCancelar).show();
            }
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivityPlagas.ConfirmarCancelar.", ex);
        }
    }

    /**
     * Shared by both dialog buttons; only the positive one saves.
     */
    DialogInterface.OnClickListener resultGuardarServicio = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int choice) {
            if (choice == DialogInterface.BUTTON_POSITIVE) GuardarRegistro();
        }
    };

    /**
     * Shared by both dialog buttons; only the positive one clears persistence and closes as
     * cancelled.
     */
    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int choice) {
            if (choice == DialogInterface.BUTTON_POSITIVE) {
                //se ha respondido positivamente
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                finish();
                System.gc();
            }
        }
    };
	
	/**
	 * Prefills answers before the questionnaire is drawn; completed and read-only tasks are left
	 * as stored. First the site's default answers are copied, then, for control-point management
	 * tasks on a site other than the part's own, the product questions are set from that control
	 * point's product.
	 */
	public void PrecargarCuestionario(){
		try
		{
			if(_ParteServCompl) return;
			if(_SoloLectura) return;
			
			int codSitio = getTarea().idSitio; 
			// True when the task is on the part's own site; it is passed on as the defaults-only
			// switch of the site answers query, and it blocks the product prefill below.
			boolean soloDefecSitio = (codSitio != _objParteServicio.CodigoSitio ? false : true); 
			//lista respuestas sitio
			List<ObjTareaRespuesta> lstResp = getApp().dbFunc().listado_SitioRespuestasAutoCuestionario(codSitio, soloDefecSitio);
			if(lstResp != null){
				for(ObjTareaRespuesta resp : lstResp){
					//solo predefinir respuestas que sean del cuestionario
					if(getTarea().CodCuestionario == resp.CodCuestionario){
						// Answers of other questionnaires are skipped; each kept answer is rebuilt
						// with this task's id and questionnaire and flagged as modified.
						ObjTareaRespuesta Respuesta = new ObjTareaRespuesta();
						Respuesta.IdTarea = getTarea().idInterno;
						Respuesta.CodCuestionario = getTarea().CodCuestionario;
						Respuesta.NumPregunta = resp.NumPregunta;
						Respuesta.Respuesta = resp.Respuesta;
						Respuesta.Modificada = true;
						getTarea().GuardarRespuesta(Respuesta);
					}
				}
			}

			//predefinir pregunta del cuestionario producto
			//solo tipo de servicio gestion puntos de control
			//no predefinir la primera vez que se accede a este sitio desde un parte de servicio
			if(!soloDefecSitio){
				if(_tiposervicio_gestion_punto_control > 0 && getTarea().TipoServicio == _tiposervicio_gestion_punto_control){
					if(_preguntas_producto_gestion_puntocontrol.length() > 0){
						// The control point's product is mapped to its product code, which must
						// equal an option code of each listed question for that option to be
						// preselected.
						ObjTareaProducto prodAcciones = ProductoPorPuntoDeControl(getTarea().idSitio);
						if(prodAcciones != null) {
							if(prodAcciones.CodigoProducto > 0) {
								String codProdPDA = getApp().dbFunc().codigo_Producto(prodAcciones.CodigoProducto);
								if (codProdPDA.length() > 0) {
									// Question numbers are comma-separated and trimmed, so "5, 7"
									// gives 5 and 7; a non-numeric entry throws and stops the
									// whole prefill through the outer catch.
									String[] disNumPreg = _preguntas_producto_gestion_puntocontrol.split(",");
									for (int i = 0; i < disNumPreg.length; i++) {
										int numPreg = Integer.parseInt(disNumPreg[i].trim());
										// Option number whose code equals the product code; 0 or
										// less means the question has no such option and is
										// skipped.
										int codRespProd = _app.dtCuest().dtOpciones_RespuestaACodigoPregunta(getTarea().CodCuestionario, numPreg, codProdPDA);
										if (codRespProd > 0) {
											//existe pregunta
											boolean existe = false;
											// An existing answer is overwritten only when it is
											// null, empty or numeric zero, so a choice the user
											// already made is kept.
											for (ObjTareaRespuesta resp : getTarea().Respuestas) {
												if (resp.NumPregunta != numPreg) continue;
												existe = true;
												//pregunta vacía
												if (resp.Respuesta == null) {
													// The null case is filled first, which also keeps
													// the length check that follows from failing on
													// null.
													resp.Respuesta = String.valueOf(codRespProd);
													getTarea().GuardarRespuesta(resp);
												}
												//pregunta vacía2
												if (resp.Respuesta.length() == 0) {
													resp.Respuesta = String.valueOf(codRespProd);
													getTarea().GuardarRespuesta(resp);
												}
												//pregunta = 0
												if (getApp().isNumeric(resp.Respuesta)) {
													if (Integer.parseInt(resp.Respuesta) == 0) {
														resp.Respuesta = String.valueOf(codRespProd);
														getTarea().GuardarRespuesta(resp);
													}
												}
												break; //salir del bucle
											}
											// No answer yet for this question, so a new one is
											// added with the option number.
											if (!existe) {
												ObjTareaRespuesta Respuesta = new ObjTareaRespuesta();
												Respuesta.IdTarea = getTarea().idInterno;
												Respuesta.CodCuestionario = getTarea().CodCuestionario;
												Respuesta.NumPregunta = numPreg;
												Respuesta.Respuesta = String.valueOf(codRespProd);
												getTarea().GuardarRespuesta(Respuesta);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.PrecargarCuestionario.", ex);
		}
	}
	
	/**
	 * Large questionnaires, 200 questions or more and counted only when btnGuardar is true, show a
	 * loading dialog and load through a delayed post; smaller ones load at once.
	 */
	private void CargarCuestionario(ObjTarea objT, LinearLayout ly, boolean limpiarNoMods, boolean btnGuardar){
		try {
			boolean messLoad = false;
			if(btnGuardar && objT.CodCuestionario > 0) {
				int numPreg = _app.dbFunc().CuentaPreguntasCuestionario(objT.CodCuestionario);
				if (numPreg >= 200) messLoad = true;
			}
			
			if(messLoad){
				_dlgCargando = DialgoAlertaMensaje("Cargando Cuestionario..");
				if(_dlgCargando != null) _dlgCargando.show();
				
				// The Handler is created on the main thread, so the delayed task also runs there;
				// the delay lets the dialog appear before the long load blocks the thread.
				Handler handler = new Handler();
				Hilo_CargarCuestionario hilo = new Hilo_CargarCuestionario(this, objT, ly, limpiarNoMods);
				if(_onCreate_finish) handler.postDelayed(hilo, 250); //0.25 seg
				else handler.postDelayed(hilo, 750); //0.75 seg
			}
			else if(_app != null) _app.dtCuest().CargarCuestionario(this, objT, ly, limpiarNoMods);
		}
	    catch (Exception ex) {
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.CargarCuestionario.", ex);
	    }		
	}
	
	private AlertDialog _dlgCargando = null; 
	/**
	 * Posted through a Handler; it forwards to the UI runnable only while the application object
	 * exists.
	 */
	private class Hilo_CargarCuestionario implements Runnable {
        Activity _form;
        ObjTarea _objT; 
        LinearLayout _ly;
        boolean _forzar;
         
        public Hilo_CargarCuestionario(Activity form, ObjTarea objT, LinearLayout ly, boolean forzar){
        	_form = form;
        	_objT = objT;
        	_ly = ly;
        	_forzar = forzar;
        }
        
        @Override
        public void run() {
        	if (_app != null) {
        		Hilo_CargarCuestionario_Ui hiloUI = new Hilo_CargarCuestionario_Ui(_form, _objT, _ly, _forzar);
        		runOnUiThread(hiloUI);
        	}
        }

    }
	
	/**
	 * Builds the questionnaire views, then dismisses and clears the loading dialog.
	 */
	private class Hilo_CargarCuestionario_Ui implements Runnable {
		Activity _form;
        ObjTarea _objT; 
        LinearLayout _ly;
        boolean _forzar;
         
        public Hilo_CargarCuestionario_Ui(Activity form, ObjTarea objT, LinearLayout ly, boolean forzar){
        	_form = form;
        	_objT = objT;
        	_ly = ly;
        	_forzar = forzar;
        }
         
        @Override
        public void run() {
        	if (_app != null) {
        		_app.dtCuest().CargarCuestionario(_form, _objT, _ly, _forzar);
        		if(_dlgCargando != null){
        			_dlgCargando.dismiss(); 
        			_dlgCargando = null;
        		}  
        	}
        }

    }	
	
	/**
	 * Recomputes the automatic product lines of control-point certificate tasks, summing each
	 * control point's need into lines that match by product, area and method. Step 1 zeroes the
	 * quantity of automatic lines in OK state and marks them with CantidadSugerida -1. Step 2 adds
	 * each point's need, clearing the mark on the line it lands on or appending a new line. Step 3
	 * moves lines still marked, whose need vanished, to ProductosBorrados.
	 */
	private void PrecargarProductos(){
		try
		{
			if(_SoloLectura) return;
			
			int codSitio = getTarea().idSitio;
			
			//autoañadir productos si es parte de servicio de un certificado de punto de control
			if(getTarea().TipoServicio == _tiposervicio_certificado_punto_control && _tiposervicio_certificado_punto_control > 0){
				//poner a cero todos los cálculo de cantidades a añadir
				for (ObjTareaProducto tProd : _objTar.Productos){
					//estado no ok
					tProd.estadoNoOk = ProductoEstadoNoOk(codSitio, tProd.CodigoProducto);
					//no cambiar cantidad del producto original
					if(!tProd.EsCompra && !tProd.estadoNoOk) {
						// Manual lines and lines whose points report a not-OK state keep their
						// quantity; only the others are reset and marked.
						tProd.Cantidad = 0d;
						// -1 is the not-found-again mark that step 2 clears and step 3 looks for.
						tProd.CantidadSugerida = -1d;
					}
				}
				//cargar todos los productos de las necesidades de todos los puntos de control y del certificado
				String sql = "";
				// Task on another site: that site alone is treated as the control point.
				if(codSitio != _objParteServicio.CodigoSitio){
					sql = " SELECT " + String.valueOf(codSitio) + " AS CodigoInterno ";
				}
				else {
					// Task on the part's own site: the points are sites two levels below it (the
					// parent of their parent is codSitio), in the part's zone, with a row in
					// Sitios_PlagasAux.
					sql = " SELECT PC.CodigoInterno "; //listado de puntos de control del certificado/sitio:
					sql += " FROM Sitios ST ";
								//puntos de control en el parte de servicio/certificado
					sql += " INNER JOIN Sitios PC on PC.RegistroPadre = ST.CodigoInterno ";
								//puntos de control que tienen informada necesidad
					sql += " INNER JOIN Sitios_PlagasAux PL on PL.CodigoSitio = PC.CodigoInterno ";
					sql += " WHERE ST.CodigoInterno <> 0 ";
					sql += " AND ST.RegistroPadre = " + String.valueOf(codSitio);
					sql += " AND PC.CodigoZona = '" + _objParteServicio.CodigoZona + "' ";
					sql += " ORDER BY PC.CodigoInterno ASC ";
				}
				List<rowTable> lRows = _app.dbHelp().ExecuteDataRows(sql);
				if(lRows != null){
					for (rowTable row : lRows) {
						//por cada punto de control
						int camIdSitio = row.getInt("CodigoInterno");
						ObjTareaProducto tProd = ProductoPorPuntoDeControl(camIdSitio);
						if(tProd != null){
							// The method code is checked against Productos_Ambitos: an invalid
							// code is cleared, and an empty code is filled when the product has
							// exactly one allowed method.
							if(tProd.CodigoAmbito.length() > 0){
								sql = "SELECT COUNT(*) FROM Productos_Ambitos  WHERE CodigoProducto = " + String.valueOf(tProd.CodigoProducto) + "  AND CodigoAmbito = '" + tProd.CodigoAmbito + "' ";
								if(_app.dbHelp().ExecuteScalar_Int(sql) == 0) tProd.CodigoAmbito = ""; //Ambito NO VÁLIDO PARA EL PRODUCTO
							}
							else{
								sql = "SELECT COUNT(*) FROM Productos_Ambitos WHERE CodigoProducto = " + String.valueOf(tProd.CodigoProducto);
								if(_app.dbHelp().ExecuteScalar_Int(sql) == 1){
									//PRODUCTO CON AMBITO ÚNICO
									sql = "SELECT CodigoAmbito FROM Productos_Ambitos WHERE CodigoProducto = " + String.valueOf(tProd.CodigoProducto) + " LIMIT 1 ";
									String valS = _app.dbHelp().ExecuteScalar_String(sql);
									if(valS != null) tProd.CodigoAmbito = valS; //AMBITO PREDETERMINADO PARA EL PRODUCTO
								}
							}
							//buscar productos en la lista productos del certificado
							boolean encontrado = false;
							int maxNumLinea = 1;
							for (ObjTareaProducto bProd : _objTar.Productos) {
								if (bProd.NumLinea > maxNumLinea) maxNumLinea = bProd.NumLinea;
								// Manual lines never absorb a control point's need.
								if(bProd.EsCompra) continue;
								if(!bProd.estadoNoOk) {
									// Lines in OK state add the point's quantity. A match needs
									// the same product and area; the method codes match when
									// equal, when only the point has one (the line then takes it)
									// or when only the line has one.
									if (bProd.CodigoProducto == tProd.CodigoProducto && bProd.Observaciones.compareTo(tProd.Observaciones) == 0 && bProd.CodigoAmbito.compareTo(tProd.CodigoAmbito) == 0) {
										bProd.Cantidad += tProd.Cantidad;
										bProd.CantidadSugerida = 0d;
										encontrado = true;
										break;
									} else if (bProd.CodigoProducto == tProd.CodigoProducto && bProd.Observaciones.compareTo(tProd.Observaciones) == 0 && bProd.CodigoAmbito.length() == 0 && tProd.CodigoAmbito.length() > 0) {
										bProd.CodigoAmbito = tProd.CodigoAmbito;
										bProd.Cantidad += tProd.Cantidad;
										bProd.CantidadSugerida = 0d;
										encontrado = true;
										break;
									} else if (bProd.CodigoProducto == tProd.CodigoProducto && bProd.Observaciones.compareTo(tProd.Observaciones) == 0 && bProd.CodigoAmbito.length() > 0 && tProd.CodigoAmbito.length() == 0) {
										bProd.Cantidad += tProd.Cantidad;
										bProd.CantidadSugerida = 0d;
										encontrado = true;
										break;
									}
								}
								else{
									// Not-OK lines match by the same three rules but keep the
									// quantity entered by hand; only the -1 mark is cleared.
									if (bProd.CodigoProducto == tProd.CodigoProducto && bProd.Observaciones.compareTo(tProd.Observaciones) == 0 && bProd.CodigoAmbito.compareTo(tProd.CodigoAmbito) == 0) {
										bProd.CantidadSugerida = 0d;
										encontrado = true;
										break;
									} else if (bProd.CodigoProducto == tProd.CodigoProducto && bProd.Observaciones.compareTo(tProd.Observaciones) == 0 && bProd.CodigoAmbito.length() == 0 && tProd.CodigoAmbito.length() > 0) {
										bProd.CodigoAmbito = tProd.CodigoAmbito;
										bProd.CantidadSugerida = 0d;
										encontrado = true;
										break;
									} else if (bProd.CodigoProducto == tProd.CodigoProducto && bProd.Observaciones.compareTo(tProd.Observaciones) == 0 && bProd.CodigoAmbito.length() > 0 && tProd.CodigoAmbito.length() == 0) {
										bProd.CantidadSugerida = 0d;
										encontrado = true;
										break;
									}
								}
							}
							//no existe producto de puntos de control
							if(!encontrado){
								// New line from the point's need, with its state computed for the
								// task's site.
								tProd.estadoNoOk = ProductoEstadoNoOk(codSitio, tProd.CodigoProducto);
								tProd.NumLinea = maxNumLinea + 1;
								_objTar.Productos.add(tProd);
							}
						}
					}
				}
				//borrar productos del punto de control que no se han vuelto a encontrar
				List<ObjTareaProducto> listaBorrar = new ArrayList<ObjTareaProducto>();
				// Lines are collected first and removed afterwards, since removing inside the
				// for-each over the same list would throw ConcurrentModificationException; removed
				// lines are kept in ProductosBorrados rather than dropped.
				for (ObjTareaProducto tProd : _objTar.Productos) {
					if(tProd.CantidadSugerida == -1d) listaBorrar.add(tProd); 
				}
				for (ObjTareaProducto tProd : listaBorrar) {
					_objTar.ProductosBorrados.add(tProd);
					_objTar.Productos.remove(tProd); 
				}
			}
		}
		catch(Exception ex){ 
			getApp().Log().LogError("Error ServicioModActivityPlagas.PrecargarProductos.", ex);
		}
	}

	//producto asociado a un punto de control
	private ObjTareaProducto ProductoPorPuntoDeControl(int codSitio){
		// Returns one control point's need, or null when no product above 0 is found or a query
		// fails. Base values come from the point's first need row in the part's zone with units
		// above 0, ordered by product code then area. If management answers exist for the point in
		// the same service part, the first answered product question replaces the product, and an
		// answered quantity above 0 replaces the units.
		try
		{
			ObjTareaProducto resultado = new ObjTareaProducto();
			resultado.CodigoProducto = 0;
			//por defecto cantidad a cero
			resultado.Cantidad = 0d;
			resultado.CantidadSugerida = 0d;
			
			String sql = " SELECT P.CodigoInterno, P.Descripcion, A.AreaTratada, A.UnidadesProducto, A.CodigoAmbito  FROM Sitios_PlagasAux A ";
			sql += " INNER JOIN Sitios PC on PC.CodigoInterno = A.CodigoSitio ";
			sql += " INNER JOIN Productos P ON P.CodigoInterno = A.CodigoProducto ";
			sql += " WHERE A.CodigoSitio = " + String.valueOf(codSitio);
			sql += "    AND PC.CodigoZona = '" + _objParteServicio.CodigoZona + "' ";
			sql += "    AND A.UnidadesProducto > 0 ";
			sql += " ORDER BY P.Codigo ASC, A.AreaTratada ASC ";
			rowTable row = getApp().dbHelp().ExecuteDataRow(sql);
			if(row != null){
				resultado.CodigoProducto = row.getInt(0); 
				resultado.Descripcion = row.getString(1);
				if(resultado.Descripcion == null) resultado.Descripcion = "";
				resultado.Observaciones = row.getString(2);
				if(resultado.Observaciones == null) resultado.Observaciones = "";
				// Units are read as an integer, so 3 becomes 3.0.
				resultado.Cantidad = new Double(row.getInt(3));
				resultado.CodigoAmbito = row.getString(4);
				if(resultado.CodigoAmbito == null) resultado.CodigoAmbito = "";
				resultado.CantidadSugerida = 0d;
			}
			//producto y cantidad indicados en las respuestas del parte de servicio de gestion de punto de control
			if(_preguntas_producto_gestion_puntocontrol.length() > 0){
				//1) producto
				sql = " SELECT p.CodigoInterno ";
				// Maps an answered option to a product through the option code, which must be
				// non-empty and equal to Productos.Codigo.
				sql += " FROM PDA_Tareas T ";
				sql += " INNER JOIN PDA_Tareas_Respuestas TR ON T.IdTarea = TR.IdTarea ";
				sql += " INNER JOIN Cuestionarios_Opciones co ON co.CodigoCuestionario = TR.CodigoCuestionario AND co.NumeroPregunta = TR.NumeroPregunta AND co.NumeroOpcion = TR.Respuesta ";
				sql += " INNER JOIN Productos p ON p.Codigo = co.Codigo AND LENGTH(co.Codigo) > 0 ";
				sql += " WHERE T.IdSitio = " + String.valueOf(codSitio) + " AND T.TipoServicio = " + String.valueOf(_tiposervicio_gestion_punto_control) + " AND TR.NumeroPregunta IN (" + _preguntas_producto_gestion_puntocontrol + ") ";
				sql += " AND T.Serie = '" + _objParteServicio.Serie + "' AND T.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";
				sql += " ORDER BY TR.NumeroPregunta ASC ";
				sql += " LIMIT 1 ";
				Integer codProd = getApp().dbHelp().ExecuteScalar_Int(sql);
				if(codProd != null){
					if(codProd > 0) {
						resultado.CodigoProducto = codProd;
						resultado.Descripcion = _app.dbFunc().descripcion_Producto(codProd);
						//2) cantidad
						if (_preguntas_producto_gestion_puntocontrol.length() > 0) {
							// The quantity is the first answer to the listed quantity questions,
							// read as an integer, from a management task of the same part and site
							// that also has a Servicios_Pendientes row with the same serie and
							// number.
							sql = " SELECT TR.Respuesta ";
							sql += " FROM PDA_Tareas T ";
							sql += " INNER JOIN Servicios_Pendientes SV ON SV.Serie = T.Serie AND SV.Numero = T.Numero ";
							sql += " INNER JOIN PDA_Tareas_Respuestas TR ON T.IdTarea = TR.IdTarea ";
							sql += " WHERE T.IdSitio = " + String.valueOf(codSitio) + " AND T.TipoServicio = " + String.valueOf(_tiposervicio_gestion_punto_control) + " AND TR.NumeroPregunta IN (" + _preguntas_cantidad_gestion_puntocontrol + ") ";
							sql += " AND T.Serie = '" + _objParteServicio.Serie + "' AND T.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";
							sql += " ORDER BY TR.NumeroPregunta ASC ";
							sql += " LIMIT 1 ";
							Integer numCant = getApp().dbHelp().ExecuteScalar_Int(sql);
							if (numCant != null) {
								if(numCant > 0) resultado.Cantidad = new Double(numCant);
							}
						}
					}
				}
			}
			
			// A result without a product counts as no need.
			if(resultado.CodigoProducto > 0) return resultado;
		}
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.ProductoPorPuntoDeControl.", ex);
		}
		
		return null;
	}
	
	//estado no ok del producto en los puntos de control
	private boolean ProductoEstadoNoOk(int codSitio, int codProd){
		// True when a control point of the site whose product is codProd has a management answer
		// for the same part that is not "1"; no answer, no matching point or no configured
		// questions count as OK.
		try
		{
			if(_preguntas_estadook_gestion_puntocontrol.length() > 0){
				String sql = "";
				if(codSitio != _objParteServicio.CodigoSitio){
					sql = " SELECT " + String.valueOf(codSitio) + " AS CodigoInterno ";
				}
				else {
					sql = " SELECT PC.CodigoInterno "; //listado de puntos de control del certificado/sitio:
					sql += " FROM Sitios ST ";
									//puntos de control en el parte de servicio/certificado
					sql += " INNER JOIN Sitios PC on PC.RegistroPadre = ST.CodigoInterno ";
									//puntos de control que tienen informada necesidad
					sql += " INNER JOIN Sitios_PlagasAux PL on PL.CodigoSitio = PC.CodigoInterno ";
					sql += " WHERE ST.CodigoInterno <> 0 ";
					sql += " AND ST.RegistroPadre = " + String.valueOf(codSitio);
					sql += " AND PC.CodigoZona = '" + _objParteServicio.CodigoZona + "' ";
					sql += " ORDER BY PC.CodigoInterno ASC ";
				}
				List<rowTable> lRows = _app.dbHelp().ExecuteDataRows(sql);
				if(lRows != null){
					for (rowTable row : lRows) {
						//por cada punto de control
						int camIdSitio = row.getInt("CodigoInterno");
						ObjTareaProducto tProd = ProductoPorPuntoDeControl(camIdSitio);
						if(tProd != null){
							if(tProd.CodigoProducto == codProd){
								sql = " SELECT TR.Respuesta ";
								sql += " FROM PDA_Tareas T ";
								sql += " INNER JOIN PDA_Tareas_Respuestas TR ON T.IdTarea = TR.IdTarea ";
								sql += " WHERE T.IdSitio = " + String.valueOf(camIdSitio) + " AND T.TipoServicio = " + String.valueOf(_tiposervicio_gestion_punto_control) + " ";
								sql += " AND T.Serie = '" + _objParteServicio.Serie + "' AND T.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";
								sql += " AND TR.NumeroPregunta IN ("+ _preguntas_estadook_gestion_puntocontrol + ") ";
								sql += " LIMIT 1 ";
								String valResp = getApp().dbHelp().ExecuteScalar_String(sql);
								if(valResp != null){
									// "1" means correct; any other answer marks the product as not
									// OK at once.
									if(valResp.compareTo("1") != 0){ //1-Correcto
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.ProductoPorPuntoDeControlEstadoNoOk.", ex);
		}
		
		return false;
	}
	
	/**
	 * Draws the in-memory product lines through the SQL-driven grid adapter by turning each line
	 * into a literal SELECT joined with UNION; with no lines the grid is hidden. Text values
	 * double their single quotes, so it's becomes 'it''s'.
	 */
	private void CargarGridProductos(){
		try
		{
			if(!_actProdt) return;

			// Read once from configuration and shared by the three grids.
			if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			TableFixHeaders table = (TableFixHeaders) findViewById(R.id.gridProductos);
			if (table == null) return;

			if (getTarea().Productos == null) {
				table.setVisibility(View.GONE);
				return;
			}
			if(getTarea().Productos.size() <= 0) {
				table.setVisibility(View.GONE);
				return;
			}
			table.setVisibility(View.VISIBLE);
			
			String sqlUnions = "";
			for(ObjTareaProducto lnP : getTarea().Productos){
				// UNION also drops identical rows; lines stay distinct because each has its own
				// NumLinea.
				if(!sqlUnions.equals("")) sqlUnions += " UNION ";
				String codigoProductoString = (lnP.CodigoProducto > 0 ? _app.dbFunc().codigo_Producto(lnP.CodigoProducto) : "");
				sqlUnions += " SELECT " + String.valueOf(lnP.NumLinea) + " AS NumLinea, ";
				sqlUnions += " " + String.valueOf(lnP.CodigoProducto) + " AS CodigoProducto, ";
				sqlUnions += " '" + codigoProductoString.replace("'", "''") + "' AS CodProducto, ";
				sqlUnions += " '" + lnP.Descripcion.replace("'", "''") + "' AS Descripcion, ";
				// The quantity is sent as the text of the Double, e.g. '2.0'.
				sqlUnions += " '" + lnP.Cantidad + "' AS Cantidad, ";
				sqlUnions += " '" + lnP.Observaciones.replace("'", "''") + "' AS AreaTratada, ";
				sqlUnions += " '" + lnP.CodigoAmbito.replace("'", "''") + "' AS CodigoAmbito, ";
				sqlUnions += " '" + _app.dbFunc().descripcion_Ambito(lnP.CodigoAmbito).replace("'", "''") + "' AS MetodoAplicacion ";
			}
			if(_adptProd == null) {
				// Eight widths for eight columns; 0 hides NumLinea, CodigoProducto and
				// CodigoAmbito. The last argument is a key built from the class and the enclosing
				// method name, here "ServicioModActivityPlagas_CargarGridProductos".
				_adptProd = new MyAdapterTable(this, this, sqlUnions, "0;0;1.1;2.6;1;1.5;0;1.5", _GridSize, getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
				// Column 0, the line number, is the value passed to valProdSelect when a row is
				// selected.
				_adptProd.SetnColValor(0);
				_adptProd.Add_ValorSeleccionadoListener(valProdSelect);
			}
			else{
				// Later calls reuse the adapter and its listener and only swap the query.
				_adptProd.ActualizarSql(sqlUnions);
			}
			table.setAdapter(_adptProd);

		}
	    catch (Exception ex) {
			if(_app != null) _app.Log().LogError("Error ServicioModActivityPlagas.CargarGridProductos.", ex);
	    }		

	}	
	
	/**
	 * Drops the selected line and resets the editor to its placeholders; the line itself stays in
	 * the task.
	 */
	private void LimpiarDatosProducto(){
		try
		{
			_curLinProd = null;
			
	    	Button btProductSelect = (Button) findViewById(R.id.btProductSelect);
			if(btProductSelect != null){
				btProductSelect.setText(getString(R.string.lb_select_producto));
			}

			EditText txtProductCant = (EditText) findViewById(R.id.txtProductCant);
			if(txtProductCant != null){
				txtProductCant.setText("0");
			}
			
	    	Button btProductAreaTratadaSelect = (Button) findViewById(R.id.btProductAreaTratadaSelect);
			if(btProductAreaTratadaSelect != null){
				btProductAreaTratadaSelect.setText(lblSeleccionarAreaTratada);
			}

	    	Button btProductAmbitoSelect = (Button) findViewById(R.id.btProductAmbitoSelect);
			if(btProductAmbitoSelect != null){
				btProductAmbitoSelect.setText("Seleccionar Método aplicación");
			}
		}
	    catch (Exception ex) {
			if(_app != null) _app.Log().LogError("Error ServicioModActivityPlagas.LimpiarDatosProducto.", ex);
	    }		
	}
	
	/**
	 * Opens the product list for a new or manual line; read-only mode, an unset zone code and
	 * automatic lines return without opening it.
	 */
	public void MostrarLProductos(){
		try {
			//modo sólo lectura
			if(_SoloLectura) return;
			if(_CodigoZonaPlagas.length() == 0) return;
			if(_curLinProd != null){
				if(!_curLinProd.EsCompra) return; //no se pueden cambiar los productos que se han generado de forma automática a partir de la necesidad de un punto de control
			}

			String sql = "";

            sql = " SELECT P.CodigoInterno, P.Codigo, P.Descripcion ";

			sql += " FROM Productos P ";
			sql += " WHERE P.CodigoTipo LIKE '" + _CodigoTipoProductoPlagas + "%' ";

			sql += " ORDER BY P.Codigo ASC ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_productos));
            intent.putExtra("valuefield", 0);
            // The first width of 0 hides the internal code, which is still the value returned.
            intent.putExtra("cols_width", "0;1.4;2.8;1.5");
            intent.putExtra("tabla", "Productos");
            startActivityForResult(intent, rqCode_LProd);
        }
		catch (Exception ex) {
        	getApp().Log().LogError("Error ServicioModActivityPlagas.MostrarLProductos.", ex);
        }
	}
	
	/**
	 * Opens the treated-area list for a new or manual line, creating a manual line when none is
	 * selected.
	 */
	public void MostrarLAreaTratada(){
		try {
			//modo sólo lectura
			if(_SoloLectura) return;
			if(_curLinProd != null){
				if(!_curLinProd.EsCompra) return; //no se pueden cambiar los productos que se han generado de forma automática a partir de la necesidad de un punto de control
			}

			if (_curLinProd == null) {
				_curLinProd = new ObjTareaProducto();
				_curLinProd.EsCompra = true;
				_curLinProd.Cantidad = 0d;
				_curLinProd.CantidadSugerida = 0d;
			}
			String sql = "";
			if(_curLinProd.EsCompra){
				//cargar áreas tratadas de la pregunta del cuestionario indicada en el parámetro
				String[] parametro = getApp().dbFunc().ValorParametro("wsad_skpl_cuestionario_pregunta_areastratadas").split("-");
				// The parameter has the form questionnaire-question, so "12-3" lists the active
				// options of question 3 of questionnaire 12; any other shape gives a single empty
				// row.
				if(parametro.length == 2){
					sql = " SELECT TextoOpcion AS AreaTratada ";
					sql += " FROM Cuestionarios_Opciones ";
					sql += " WHERE CodigoCuestionario = " + parametro[0] + " AND NumeroPregunta = " + parametro[1];
					sql += " AND Descatalogado = 0 ";
					sql += " ORDER BY TextoOpcion ASC ";
				}
				else sql = " SELECT '' AS AreaTratada ";
			}
			else{
				// Areas of the site's control points, picked with the same rule as in
				// PrecargarProductos.
				int codSitio = getTarea().idSitio;
				int codSit = _objParteServicio.CodigoSitio;

				sql = "  SELECT DISTINCT A.AreaTratada ";
				sql += " FROM Sitios_PlagasAux A ";
				sql += " INNER JOIN Productos P ON P.CodigoInterno = A.CodigoProducto ";
				sql += " WHERE A.CodigoSitio IN ( ";
				sql += "    SELECT PC.codigointerno ";
				sql += "    FROM Sitios ST ";

				sql += "    INNER JOIN Sitios PC on PC.RegistroPadre = ST.CodigoInterno ";

				sql += "    INNER JOIN Sitios_PlagasAux PL on PL.CodigoSitio = PC.CodigoInterno ";
				sql += "    WHERE ST.CodigoInterno <> 0 ";
				sql += "    AND ST.RegistroPadre = " + String.valueOf(codSitio);
				sql += "    AND PC.CodigoZona = '" + _objParteServicio.CodigoZona + "' ";

				sql += " ) ";
				sql += " ORDER BY A.AreaTratada ASC ";
			}

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", "Área tratada");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "2.8");
            intent.putExtra("tabla", "Productos");
            startActivityForResult(intent, rqCode_LAreaTratadaProd);
        }
		catch (Exception ex) {
        	getApp().Log().LogError("Error ServicioModActivityPlagas.MostrarLAreaTratada.", ex);
        }
	}
	
	/**
	 * Lists the methods allowed for the selected line's product; it needs a selected line, and a
	 * line without a product queries code 0.
	 */
	public void MostrarLAmbitosProducto(){
		try {
			//modo sólo lectura
			if(_SoloLectura) return;
			if(_curLinProd == null) return;
			
			String sql = "";

            sql = " SELECT A.Codigo, A.Descripcion  ";

			sql += " FROM Ambitos A ";
			sql += " INNER JOIN Productos_Ambitos PA ON PA.CodigoAmbito = A.Codigo ";
			sql += " WHERE PA.CodigoProducto = " + String.valueOf(_curLinProd.CodigoProducto) + " ";
			String val = "";
			val = getApp().dbFunc().ValorParametro("wsad_skpl_codigoambitoplagas");
			if(val.length() > 0){
				// With prefix "P" only codes that start with "P" and are longer than one character
				// qualify, so "P" itself is excluded and "P1" is listed.
				sql += " AND A.Codigo LIKE '" + val + "%' AND LENGTH(A.Codigo) > " + String.valueOf(val.length()) + " ";
			}
			sql += " ORDER BY A.Codigo ";			

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_ambitos));
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;2.8");
            intent.putExtra("tabla", "Ambitos");
            startActivityForResult(intent, rqCode_LAmbitosProd);
        }
		catch (Exception ex) {
        	getApp().Log().LogError("Error ServicioModActivityPlagas.MostrarLAmbitosProducto.", ex);
        }
	}
	
	/**
	 * Removes only manual lines; automatic ones show a message instead. After a removal the grid
	 * is redrawn and the editor cleared.
	 */
	private void BorrarLineaProducto(){
		try {
			if(_curLinProd == null) return;
			if(!_curLinProd.EsCompra){ //no se pueden eliminar los productos que se añaden de forma automática
				getApp().MostrarMensajeEmergente(this, "No se permite eliminar un Producto añadido automáticamente desde los puntos de control.");
				return;
			}
			getTarea().BorrarProducto(_curLinProd);
			CargarGridProductos();
			LimpiarDatosProducto();
		} catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.BorrarLineaProducto.", ex);
		}
	}	
	
	/**
	 * Stores the edited line in the task; a product is required. The quantity is taken from the
	 * text field only when the line is editable and the text is numeric, otherwise the line keeps
	 * its quantity. The area comes from the button text, with the placeholder stored as empty.
	 */
	private void GuardarProducto(){
		try {
			
			if(_curLinProd == null) {
				_curLinProd = new ObjTareaProducto();
				_curLinProd.EsCompra = true;
				_curLinProd.Cantidad = 0d;
				_curLinProd.CantidadSugerida = 0d;
			}
			// Without a product the message is shown and the manual line created above stays
			// selected.
			if(_curLinProd.CodigoProducto <= 0) {
				getApp().myToastShort("Hay que indicar un Producto.");
				return;
			}
			
			_curLinProd.Descripcion = getApp().dbFunc().descripcion_Producto(_curLinProd.CodigoProducto);

			if(_curLinProd != null) {
				int codSitio = getTarea().idSitio;
				// Editable means manual, or automatic with a not-OK state at the control points.
				if(_curLinProd.EsCompra || ProductoEstadoNoOk(codSitio, _curLinProd.CodigoProducto)) {
					//la cantidad es editable
					EditText txtProductCant = (EditText) findViewById(R.id.txtProductCant);
					if (txtProductCant != null) {
						String val = txtProductCant.getText().toString();
						if (getApp().isNumeric(val)) {
							_curLinProd.Cantidad = getApp().ToDouble(val);
						}
					}
				}
			}
			
			Button btProductAreaTratadaSelect = (Button) findViewById(R.id.btProductAreaTratadaSelect);
			if(btProductAreaTratadaSelect != null){
				_curLinProd.Observaciones = btProductAreaTratadaSelect.getText().toString(); 
				if(_curLinProd.Observaciones.compareTo(lblSeleccionarAreaTratada) == 0) _curLinProd.Observaciones = "";
			}
			
			// The task decides whether this adds or updates the line.
			getTarea().GuardarProducto(_curLinProd);

			CargarGridProductos();
			LimpiarDatosProducto();
		}
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.GuardarProducto.", ex);
		}
	}
	
	/**
	 * Fires with the value column of the selected row, the line number.
	 */
	private ValorSeleccionadoListener valProdSelect = new ValorSeleccionadoListener() {
        @Override
        public void ValorSeleccionado(String value) {
            if (value != null) ProductoSeleccionado(value);
        }
    };	
	/**
	 * Selects the line with that NumLinea; a non-numeric or unknown value does nothing.
	 */
	private void ProductoSeleccionado(String value){
		if(value == null) return;
		try
		{
			if(getApp().isNumeric(value)){
				if(getTarea().Productos == null) return;
				if(getTarea().Productos.size() <= 0) return;

				int idLn = Integer.valueOf(value);
				
				for (ObjTareaProducto lnP : getTarea().Productos) {
					if(lnP.NumLinea == idLn){
						CargarLineaProducto(lnP);
						return;
					}
				}
			}
		}
	    catch (Exception ex) {
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.ProductoSeleccionado.", ex);
	    }		

	}	  
	
	/**
	 * Fills the editor from a line and keeps a reference to that object, so later edits change the
	 * line in the task directly.
	 */
	private void CargarLineaProducto(ObjTareaProducto objLn){
		if(objLn == null) return;
		try
		{
			LimpiarDatosProducto();
			_curLinProd = objLn;
			
			Button btProductSelect = (Button) findViewById(R.id.btProductSelect);
			if(btProductSelect != null){
				if(_curLinProd.CodigoProducto <= 0) btProductSelect.setText(getString(R.string.lb_select_producto));
				else btProductSelect.setText(getApp().dbFunc().texto_Producto(_curLinProd.CodigoProducto));
			}
			EditText txtProductCant = (EditText) findViewById(R.id.txtProductCant);
			if(txtProductCant != null){
				txtProductCant.setText(String.valueOf(_curLinProd.Cantidad));
			}
			int codSitio = getTarea().idSitio;
			// The quantity field accepts numbers only for editable lines; other lines get
			// TYPE_NULL so nothing can be typed into it.
			if(_curLinProd.EsCompra || ProductoEstadoNoOk(codSitio, _curLinProd.CodigoProducto)) { //la cantidad es editable
				txtProductCant.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else txtProductCant.setInputType(InputType.TYPE_NULL);
			
	    	Button btProductAreaTratadaSelect = (Button) findViewById(R.id.btProductAreaTratadaSelect);
			if(btProductAreaTratadaSelect != null){
				if(_curLinProd.Observaciones.length() == 0) btProductAreaTratadaSelect.setText(lblSeleccionarAreaTratada);
				else btProductAreaTratadaSelect.setText(_curLinProd.Observaciones);
			}
			
			Button btProductAmbitoSelect = (Button) findViewById(R.id.btProductAmbitoSelect);
			if(btProductAmbitoSelect != null){
				if(_curLinProd.CodigoAmbito.length() == 0) btProductAmbitoSelect.setText("Seleccionar Método aplicación"); 
				else btProductAmbitoSelect.setText(getApp().dbFunc().descripcion_Ambito(_curLinProd.CodigoAmbito));
			}
		}
	    catch (Exception ex) {
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.CargarLineaProducto.", ex);
	    }		
		
	}	
	
	//#region Firma
	
	private void ConfirmarCapturarFirma(){
	    // The task is validated and saved before the signature screen opens, because the signature
	    // text is built from the stored answers of this task in TextoFirmaCertificadoChoque; a
	    // validation or save failure keeps the screen closed.
	    try
	    {
			ObjTarea tarea = getTarea(); 
			boolean tareaGuardada = false;

			//guardar tarea automáticamente antes de capturar la firma
			String err = getApp().dtCuest().ComprobarCuestionario(this, tarea);
			if(err.length() == 0){
				//guardar Cuestionario
				if (getApp().dtCuest().GuardarCuestionario(this, tarea, true)) {
					//guardar tarea
					tarea.EnEspera = true; //pendientes sync
					tareaGuardada = getApp().dtTareas().GuardarTarea(tarea);
				}
			    else {
					getApp().myToastShort("Error al Guardar Cuestionario Servicio");
			    }
			}
			else{
				getApp().MostrarMensajeEmergente(this, err);
			}

			if(tareaGuardada) {
				CapturarFirma(R.id.imgFirmaCliente);
			}
	    }
	    catch (Exception ex) {
	        getApp().Log().LogError("Error ServicioModActivityPlagas.ConfirmarCapturarFirma.", ex);
	    }				
    }	
    
    /**
     * Opens the signature screen with the view id as request code, so onActivityResult updates
     * that view.
     */
    public void CapturarFirma(int viewId)
    {
    	
    	try
    	{
			Intent intent = new Intent(this, ActivityFirma.class);
			intent.putExtra("PermitirFirmaNula", _permitirFirmaNula);
			startActivityForResult(intent,viewId);	
    	}
	    catch (Exception ex) {
	        _app.Log().LogError("Error ServicioModActivityPlagas.CapturarFirma.", ex);
	    }				
    }		
    
    /**
     * Deletes a stored signature file by number and clears its view, and the client signature
     * number goes back to -1. A failed delete leaves the image and the number as they were.
     */
    private void BorrarFirma(int viewId, int NumeroFichero)
    {
    	try
    	{
			ObjTareaFichero flFA = new ObjTareaFichero();
			flFA.IdTarea = getTarea().idInterno;
			flFA.NumFichero = NumeroFichero;

			if(getTarea().BorrarFichero(flFA)){
				getApp().myToastShort(R.string.lb_fichero_borrado);
		    	
		    	ImageView imgFirmaCliente = (ImageView) findViewById(viewId);
				if (imgFirmaCliente != null) {
					//Liberar memoria Bitmap;
					if (imgFirmaCliente.getDrawable() != null) {
						Bitmap bmd = ((BitmapDrawable) imgFirmaCliente.getDrawable()).getBitmap();
						if (bmd != null) {
							bmd.recycle();
						}
					}
					System.gc();
					imgFirmaCliente.setImageBitmap(null);
				}
				if(viewId == R.id.imgFirmaCliente) _num_fichero_firma_cliente = -1;
			}
			else{
				getApp().myToastShort(R.string.lb_fichero_no_borrado);
			}
	    }
	    catch (Exception ex) {
	        getApp().Log().LogError("Error ServicioModActivityPlagas.BorrarFirma.", ex);
	    }				
    }		
    
	/**
	 * Renders and stores the client signature. The name, NIF and certificate text are drawn onto
	 * the bitmap when any of them is present; a call with neither such data nor a file name only
	 * shows a message. After a successful store the file number is kept and the name and NIF
	 * fields are cleared.
	 */
	private void GuardarFirma(int viewId, String nombreFichero, String pathBmp)
	{
		try
		{
			ImageView imageResult = (ImageView) findViewById(viewId);
            if (imageResult == null) return;

			String nombreCliente, NIF, textoFirmaCertificadoChoque;
			boolean existeDatosFactura = false;

			//inspeccionar si se debe añadir la información de los certificados de tratamientos de choque
			textoFirmaCertificadoChoque = TextoFirmaCertificadoChoque();

			EditText txtFirmaNombre = findViewById(R.id.txtFirmaNombre);
			if (txtFirmaNombre != null) nombreCliente = txtFirmaNombre.getText().toString();
			else nombreCliente = "";
			EditText txtFirmaNif = findViewById(R.id.txtFirmaNif);
			if (txtFirmaNif != null) NIF = txtFirmaNif.getText().toString();
			else NIF = "";
			// An empty name and NIF with a non-empty certificate text still counts as client data.
			if (nombreCliente.length() > 0 || NIF.length() > 0 || textoFirmaCertificadoChoque.length() > 0) existeDatosFactura = true;

            boolean existeFirma = false;
			if (nombreFichero != null){
				if (nombreFichero.length() > 0) existeFirma = true;
			}

			if(!existeDatosFactura && !existeFirma){
				getApp().MostrarMensajeEmergente(this, "Sin firma ni datos del cliente");
				return;
			}

			// The view must already show the signature, since that bitmap is what gets stored.
			if (imageResult.getDrawable() == null) {
				getApp().myToastShort(R.string.msg_fichero_vacio);
				return;
			}
			
			ObjTareaFichero flFA = new ObjTareaFichero();
			flFA.EsFirma = true;
			for(ObjTareaFichero tlFA : getTarea().Ficheros){
				if(tlFA.NombreFichero == nombreFichero){
					flFA.NumFichero = tlFA.NumFichero;
					flFA.RutaFichero = tlFA.RutaFichero;
					flFA.Traspasado = tlFA.Traspasado;
				}
			}
			flFA.NombreFichero = nombreFichero;
			
			//Guardar Imagen en Disco
			if(_imgCambiada || flFA.RutaFichero.equals("")){
				// The file is regenerated when the image changed or the record has no path, using
				// the new path when one is given.
				if(!pathBmp.equals("")) flFA.RutaFichero = pathBmp;

				Bitmap imagenResultBitmap = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();

				//Escribir datos firma
                if (existeDatosFactura){
					imagenResultBitmap = _app.dbFunc().incluirTextoFirmaBitmap(imagenResultBitmap, nombreCliente, NIF, textoFirmaCertificadoChoque);
					// Once text is drawn, _imgRotada is true and stays so for later saves in this
					// activity.
					this._imgRotada = true;
				}

				// On success the view is reloaded from the written file, so it shows what was
				// stored.
				if(_app.dtTareas().GenerarFicheroImagen(flFA, imagenResultBitmap, this._imgRotada, this._esFirma)){
					_pathBmp = flFA.RutaFichero;
					//Cargar Bmp
					Bitmap bmpResult = CargarFicheroImagen(flFA.RutaFichero);
					imageResult.setImageBitmap(bmpResult);
				}
			}
			if(getTarea().GuardarFichero(flFA)){
				if(viewId == R.id.imgFirmaCliente) _num_fichero_firma_cliente = flFA.NumFichero;

				if(txtFirmaNombre != null) txtFirmaNombre.setText("");
				if(txtFirmaNif != null) txtFirmaNif.setText("");
				getApp().myToastShort("Fichero Guardado");
			}
		}
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.GuardarFirma.", ex); 
		}		 		
	}
	
	//#endregion
	
    //#region imagenes respuestas
	
    public void CrearDialogoPreguntaImagen(View btnImagenPregunta, int numPregunta){
         // Opens a near full-screen dialog for one question's image; a null button or a question
         // number of zero or less does nothing. The button's tag holds the answer info whose
         // NumeroFichero tells whether an image exists: if so it is loaded, otherwise in edit mode
         // the camera starts at once.
         if(btnImagenPregunta == null || numPregunta <= 0) {
 			System.gc();
 			return;
         }
         try
         {
             Cuestionarios.InfoRespuesta resp = getApp().dtCuest().new InfoRespuesta();
             if(btnImagenPregunta.getTag() != null) resp = (Cuestionarios.InfoRespuesta) btnImagenPregunta.getTag();
            
 			Rect displayRectangle = new Rect();
 			Window window = getWindow();
 			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
 
 			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
 			 
            View lyRespImg = inflater.inflate(R.layout.dialog_respimagen, null);
 
            // 96% of the visible window frame in each direction.
            lyRespImg.setMinimumWidth((int) (displayRectangle.width() * 0.96f));
            lyRespImg.setMinimumHeight((int) (displayRectangle.height() * 0.96f));
 
            _diagRespImg = new Dialog(this);
            _diagRespImg.setContentView(lyRespImg);
 
            _diagRespImg.setTitle("Imagen Respuesta");
            
            ImageButton btCancelar = (ImageButton) _diagRespImg.findViewById(R.id.btCancelar);
            if(btCancelar != null) btCancelar.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
        			_btRespImg = null; 
        			_curNumPregImg = 0;
                    if(_diagRespImg != null) _diagRespImg.cancel();
                }
            }); 
            ImageButton btCapturar = (ImageButton) _diagRespImg.findViewById(R.id.btCapturar);
            if(btCapturar != null) {
                //modo sólo lectura
    		    if(_SoloLectura) btCapturar.setEnabled(false);
    		    else btCapturar.setOnClickListener(new OnClickListener()
    		    {
    		        public void onClick(View v)
    		        {
    		            CapturarFoto();
    		        }
    		    }); 
            }
            
		    ImageButton btSeleccionar = (ImageButton) _diagRespImg.findViewById(R.id.btSeleccionar);
		    if(btSeleccionar != null) {
            	// Picking an existing image is offered only when Term_SelectFotoPreguntas is on.
            	if(!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFotoPreguntas)) btSeleccionar.setVisibility(View.GONE);

                else {
                    //modo sólo lectura
                    if(_SoloLectura) btSeleccionar.setEnabled(false);
                    else btSeleccionar.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Seleccionar Fichero"), rqCode_FotoPregSel);
                        }
                    });
                }
            }	
		    
		    ImageButton btFlGuardar = (ImageButton) _diagRespImg.findViewById(R.id.btFlGuardar);
		    if(btFlGuardar != null) {
		        //modo sólo lectura
                if(_SoloLectura) btFlGuardar.setEnabled(false);
                else btFlGuardar.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // true closes the dialog after a successful save.
                        GuardarImagenRespuesta(true);
                    }
                }); 
		    }  
		    
		    ImageButton btFlBorrar = (ImageButton) _diagRespImg.findViewById(R.id.btFlBorrar);
		    if(btFlBorrar != null) {
		        //modo sólo lectura
                if(_SoloLectura) btFlBorrar.setEnabled(false);
                else btFlBorrar.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        BorrarImagenRespuesta();
                    }
                });  
		    } 

			// Set before the dialog is shown, so the camera started below returns into the dialog
			// branch of onActivityResult.
			_btRespImg = btnImagenPregunta; 
			_curNumPregImg = numPregunta;
		    
			_diagRespImg.setCanceledOnTouchOutside(false); 
            // Cancel frees the shown bitmap and clears the three dialog fields, which makes the
            // save, load and delete methods stop acting on the dialog.
            _diagRespImg.setOnCancelListener(new OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(_diagRespImg != null) {
                        try
                        {
                        	ImageView imageResult = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
                        	if (imageResult != null) {
                        		//Liberar memoria Bitmap;
                    			if (imageResult.getDrawable() != null) {
                    				Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
                    				if (bmd != null) {
                    					bmd.recycle();
                    				}
                    			}
                    			System.gc();
                    			imageResult.setImageDrawable(null);
                        	}
                        }
                        catch (Exception ex) { }
                    }

                    _btRespImg = null; 
        			_curNumPregImg = 0;
        			_diagRespImg = null; 
                }
            });  
            _diagRespImg.show();

		    //Si hay imagen seleccionada la carga
		    if(resp.NumeroFichero > 0)  CargarImagenRespuesta(resp.NumeroFichero);
		    else {
				//capturar foto al abrir el dialog (solo modo edición)
				if(_SoloLectura) return;
				// The camera opens right after the dialog; its result returns into the dialog
				// branch of onActivityResult.
				CapturarFoto();
				
			}
         }
         catch (Exception ex) {
			_app.Log().LogError("Error ServicioModActivityPlagas.CrearDialogoPreguntaImagen.", ex);
		 }
         finally {
			System.gc();
		 }
    }
	/**
	 * Takes the trailing digits of the URI as a MediaStore image id, so ".../media/42" gives "42",
	 * and returns the path stored in the DATA column. Returns "" for a null URI, a URI without
	 * trailing digits or a missing row.
	 */
	private String getRealPathFromDocumentUri(Uri uri){
		String doc_id = ""; 
	    if(uri == null) return doc_id;
	    
	    Pattern p = Pattern.compile("(\\d+)$");
	    Matcher m = p.matcher(uri.toString());
	    if (!m.find()) { return doc_id; }

	    doc_id = m.group(); 
	    String[] column = { MediaStore.Images.Media.DATA };  
	    String sel = MediaStore.Images.Media._ID + "=?";   
	    Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { doc_id }, null);
	    String filePath = "";
	    int columnIndex = cursor.getColumnIndex(column[0]);
	    if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
	    cursor.close();
	    return filePath;
	}	    
	private void GuardarImagenRespuesta() {
		GuardarImagenRespuesta(false);
	}
	/**
	 * Saves the dialog's image as the question's file. The dialog, button and question number must
	 * be set, and the view must show something unless the file is not an image. On success the
	 * answer info on the button gets the new file number and the icon changes; closeDialog also
	 * cancels the dialog.
	 */
	private void GuardarImagenRespuesta(boolean closeDialog) {
        try{
        	if(_diagRespImg == null || _btRespImg == null || _curNumPregImg <= 0) return;
        	ImageView imageResult = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
			if (imageResult == null) return;
			if (imageResult.getDrawable() == null && !_flNoImg) {
				getApp().myToastShort(R.string.msg_fichero_vacio);
				return;
			}
			
             Cuestionarios.InfoRespuesta resp = getApp().dtCuest().new InfoRespuesta();
            if(_btRespImg.getTag() != null) resp = (Cuestionarios.InfoRespuesta) _btRespImg.getTag();
             
     		ObjTareaFichero flFA = new ObjTareaFichero();
     		flFA.IdTarea = getTarea().idInterno;
     		flFA.NumFichero = resp.NumeroFichero;
     		flFA.EsFirma = false;
     		// 1 marks an image; CargarImagenRespuesta shows only files of this type.
     		flFA.TipoFichero = 1; //fichero imagen
     		//Cargar objeto flFA()
     		if(resp.NumeroFichero > 0){
     			for(ObjTareaFichero tlFA : getTarea().Ficheros){
     				if(tlFA.NumFichero == resp.NumeroFichero){
     					flFA.RutaFichero = tlFA.RutaFichero;
     					flFA.Traspasado = tlFA.Traspasado;
     				}
     			}
     		}
     		EditText txtFlNomb = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
     		if(txtFlNomb != null) {
     			flFA.NombreFichero = txtFlNomb.getText().toString();
     			flFA.Observaciones = txtFlNomb.getText().toString();
     		}
     			
     		//Guardar Imagen en Disco
     		if(_imgCambiada || flFA.RutaFichero.equals("")){
     			
     			if(_flNoImg){
     				if(!_pathFlSel.equals("")) flFA.RutaFichero = _pathFlSel;
     			}
     			else{
     				if(!_pathBmp.equals("")) flFA.RutaFichero = _pathBmp;

     				// The shown bitmap is used unless _currentBmp is set.
     				Bitmap imgResBitMap = (_currentBmp == null ? ((BitmapDrawable) imageResult.getDrawable()).getBitmap() : _currentBmp);
					if(_app.dtTareas().GenerarFicheroImagen(flFA, imgResBitMap, this._imgRotada, this._esFirma)){
						_pathBmp = flFA.RutaFichero;
					}
     			}
     		}
	    	// On failure nothing changes and the dialog stays open.
	    	if(getTarea().GuardarFichero(flFA)){
	    		getApp().myToastShort("Fichero Guardado");
	    		_currentNumFl = flFA.NumFichero; 
				resp.NumeroFichero = flFA.NumFichero;
				_btRespImg.setTag(resp);
 		        ImageButton btRespImg = (ImageButton) _btRespImg;
 		        btRespImg.setImageResource(R.drawable.ico_picture);
 		        
 		        if(closeDialog && _diagRespImg != null) _diagRespImg.cancel();
         		if(closeDialog){
         			_btRespImg = null; 
         			_curNumPregImg = 0;
         		}
	    	}
        } 
        catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.GuardarImagenRespuesta.", ex); 
		}
	}

    /**
     * Clears the dialog's image and name, then shows the task file with that number; a number of
     * zero or less leaves it cleared. Delete is enabled only when the file is found.
     */
    private void CargarImagenRespuesta(int numFichero){
        try
        {
        	if(_diagRespImg == null || _btRespImg == null || _curNumPregImg <= 0) return;
                	
		    ImageButton btFlBorrar = (ImageButton) _diagRespImg.findViewById(R.id.btFlBorrar);
		    if(btFlBorrar != null) btFlBorrar.setEnabled(false);
		    EditText txtFlNomb = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
		    if(txtFlNomb != null) txtFlNomb.setText("");
		    ImageView imageResult = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
		    if(imageResult != null){
				//Liberar memoria Bitmap;
				if (imageResult.getDrawable() != null) {
					Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
					if (bmd != null) {
						bmd.recycle();
					}
				}
				System.gc();
		    	imageResult.setImageDrawable(null);
		    } 
		    
		    if(numFichero <= 0) return;
                  
			for(ObjTareaFichero tlFA : getTarea().Ficheros){
				if(tlFA.NumFichero == numFichero){
					if(btFlBorrar != null) btFlBorrar.setEnabled(true);
					txtFlNomb.setText(tlFA.NombreFichero);
					
					//Cargar pathBmp
					if(!tlFA.RutaFichero.equals("")){
						// Only image files are loaded into the view; for other types only the name
						// is shown.
						if(tlFA.TipoFichero == 1){
							_pathBmp = tlFA.RutaFichero;
							//Cargar Bmp
							Bitmap bmpResult = CargarFicheroImagen(tlFA.RutaFichero);
							if(imageResult != null) imageResult.setImageBitmap(bmpResult);
						}
					}
					break;
				}
			}				
        }
		catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.CargarImagenRespuesta.", ex);
		}
	}
    
	/**
	 * Deletes the question's image file, resets its answer info to 0 and its icon to grey, clears
	 * the image state and closes the dialog; nothing happens without a stored file.
	 */
	private void BorrarImagenRespuesta() {
        try{
        	if(_diagRespImg == null || _btRespImg == null || _curNumPregImg <= 0) return;
        	
            Cuestionarios.InfoRespuesta resp = getApp().dtCuest().new InfoRespuesta();
            if(_btRespImg.getTag() != null) resp = (Cuestionarios.InfoRespuesta) _btRespImg.getTag();
            if(resp.NumeroFichero <= 0) return;
             
     		ObjTareaFichero flFA = new ObjTareaFichero();
     		flFA.IdTarea = getTarea().idInterno;
     		flFA.NumFichero = resp.NumeroFichero;

			if(getTarea().BorrarFichero(flFA)){
     			getApp().myToastShort(R.string.lb_fichero_borrado);
     			
     			ImageView imageResult = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
     			if (imageResult != null) {
     				//Liberar memoria Bitmap;
     				if (imageResult.getDrawable() != null) {
     					Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
     					if (bmd != null) {
     						bmd.recycle();
     					}
     				}
     				System.gc();
             		imageResult.setImageBitmap(null);
     			}

     			resp.NumeroFichero = 0;
     			_btRespImg.setTag(resp);
                 ImageButton btRespImg = (ImageButton) _btRespImg;
                 btRespImg.setImageResource(R.drawable.ico_picture_grey);

     			 //Resetear valores
         		_currentNumFl = 0;
         		_currentBmp = null; 
         		_pathBmp = "";

         		if(_diagRespImg != null) _diagRespImg.cancel();
         		_btRespImg = null; 
         		_curNumPregImg = 0;

			}
			else{
    			getApp().myToastShort(R.string.lb_fichero_no_borrado);
			}
	         	
        } 
        catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.BorrarImagenRespuesta.", ex); 
		}
	}    

    public void CapturarFoto(){
    	CapturarFoto(false);
    }
    
    /**
     * Prepares a timestamped file in the captures folder and asks a camera app to write the photo
     * there; the path stays in _pathBmp for the result branch.
     */
    public void CapturarFoto(boolean fblanco){
    	
        try
        {
		    //modo sólo lectura
            if(_SoloLectura) return;
     		
     		//Guardar pathBmp
     		SimpleDateFormat generadorNombre = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
         	String nomFl = generadorNombre.format(new Date()) + ".jpg";
         	// Names have second precision, so two photos taken in the same second share the path.
         	_pathBmp =  _app.CarpetaCapturas() +"/"+ nomFl;
         	
            File file = new File(_pathBmp);
            Uri outputFileUri = Uri.fromFile(file);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputFileUri = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", file);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	intent.putExtra("android.intent.extra.quickCapture", true);

        	if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal)){
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        	}

            // On devices whose manufacturer contains "samsung", the package that will handle the
            // intent is checked. An implicit intent has no package set, so the resolveActivity
            // branch is the one normally taken.
            if(Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >=0) {
              	if(intent.getPackage() != null){
              		if(intent.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0){      
                        _camaraSamsung = true;
                    }
              	}
              	else{
              		if(intent.resolveActivity(getPackageManager()) != null){
              		    if(intent.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0 ||
                            intent.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE).indexOf("com.sec.android.app.camera") >= 0){
                            _camaraSamsung = true; 
                        }
              		}
              	}
            }
            // Stored on the application, where onSaveInstanceState reads it to decide whether to
            // persist the task.
            if(_camaraSamsung) getApp().set_CamaraSamsung(_camaraSamsung);

            intent.putExtra("return-data", true);
            // Grants the camera app read and write access to the content URI.
            intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            startActivityForResult(intent, rqCode_Foto);
        }
        catch (Exception ex) {
        	_app.Log().LogError("Error ServicioModActivityPlagas.CapturarFoto.", ex);
        } 
    }    
    
	/**
	 * Saves the activity-level image view as a task file using the hand-off fields: _currentNumFl
	 * 0 creates a file, a positive number updates that file and reuses its path. After a question
	 * signature is saved, its button gets the signed icon and the new file number as tag.
	 */
	private void GuardarFichero() {
        try
        {
		    ImageView imageResult = (ImageView) findViewById(R.id.imgFl);
			if (imageResult == null) return;

     		ObjTareaFichero flFA = new ObjTareaFichero();
     		flFA.IdTarea = getTarea().idInterno;
     		flFA.NumFichero = _currentNumFl;
     		flFA.EsFirma = _esFirma;
     		// Type 0 marks a file that is not an image; for images the record keeps its own
     		// default type.
     		if(_flNoImg) flFA.TipoFichero = 0;
     		//Cargar datos anteriores
     		if(_currentNumFl > 0){
     			for(ObjTareaFichero tlFA : getTarea().Ficheros){
     				if(tlFA.NumFichero == _currentNumFl){
     					flFA.RutaFichero = tlFA.RutaFichero;
     					flFA.Traspasado = tlFA.Traspasado;
     				}
     			}
     		}
     		EditText txtFlNomb = (EditText) findViewById(R.id.txtFlNomb);
     		if(txtFlNomb != null) {
     			flFA.NombreFichero = txtFlNomb.getText().toString();
     			flFA.Observaciones = txtFlNomb.getText().toString();
     		}
     			
     		//Guardar Imagen en Disco
     		if(_imgCambiada || flFA.RutaFichero.equals("")){
     			
     			if(_flNoImg){
     				if(!_pathFlSel.equals("")) flFA.RutaFichero = _pathFlSel;
     			}
     			else{
     				if(!_pathBmp.equals("")) flFA.RutaFichero = _pathBmp;

     				Bitmap imgResBitMap = (_currentBmp == null ? ((BitmapDrawable) imageResult.getDrawable()).getBitmap() : _currentBmp);
					if(_app.dtTareas().GenerarFicheroImagen(flFA, imgResBitMap, this._imgRotada, this._esFirma)){
						_pathBmp = flFA.RutaFichero;
					}
     			}
     		}
	    	if(getTarea().GuardarFichero(flFA)){
	    		getApp().myToastShort("Fichero Guardado");
	    		
	    		_currentNumFl = flFA.NumFichero; 
		 		// _numeroFirmaPregunta above 0 means the save came from a question signature.
		 		if(_numeroFirmaPregunta > 0) {
	     			//cambiar imagen del boton Firmar
	     			if(_btRespFirma != null) {
	     		        ImageButton btRespFirma = (ImageButton) _btRespFirma;
	     		        btRespFirma.setImageResource(R.drawable.sign_ico_32);
	     		        btRespFirma.setTag(flFA.NumFichero);
	     			}
		 		}
	    	}
        }
        catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.GuardarFichero.", ex); 
		}		
	}

	/**
	 * Question number of the signature being captured; 0 for a signature not tied to a question.
	 */
	private int _numeroFirmaPregunta = 0;
	public void CapturarFirma(){
		CapturarFirma(null, 0);
	}
	/**
	 * Stores the question and its button before the read-only check, so those fields change even
	 * when nothing opens. The button's tag, an int file number, is sent along, and when it is
	 * above 0 the stored file is passed as well.
	 */
	public void CapturarFirma(View view, int numeroPregunta){
		_numeroFirmaPregunta = numeroPregunta;
		_btRespFirma = view;
		
    	try
    	{
		    //modo sólo lectura
		    if(_SoloLectura) return;
		    
			Intent intent = new Intent(this, ActivityFirma.class);
			intent.putExtra("PermitirFirmaNula", _permitirFirmaNula);

			if(view != null){
				if(view.getTag() != null){
					// The tag must be an Integer; any other type throws here and is logged.
					intent.putExtra("NumeroFichero", (int) view.getTag());
					if((int)view.getTag() > 0){
						intent.putExtra("Fichero", getTarea().ObtenerFichero((int)view.getTag()));
					}
				}
			}
			startActivityForResult(intent, rqCode_Firma);
    	} 
	    catch (Exception ex) {
	        _app.Log().LogError("Error ServicioModActivityPlagas.CaptuarFirma.", ex);
	    }			
    } 
	
	/**
	 * Decodes an image file for display, sampled down when a side exceeds 1200 px, and returns a
	 * mutable RGB_565 copy; returns null for an empty path, a missing file or a failed decode.
	 */
	private Bitmap CargarFicheroImagen(String pathImg){
		Bitmap bmpImg = null;
		
	 	try
        {
	        if(pathImg.equals("")) return null;
	        File f = new File(pathImg);
	 		if(!f.exists()) return null;
	 		
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
       	    BitmapFactory.decodeFile(pathImg, options);
 	        
 	        //TODO revisar parametros para cargar tamaño imagen    
 		    int maxSize = 1200;
 	        // Example: 4000x3000 gives ratio 1.33 and a 1200x900 target, and calculateInSampleSize
 	        // returns 3 for it.
 	        if(options.outHeight > maxSize || options.outWidth > maxSize){
 		        double ratio = (double) options.outWidth / options.outHeight;
 		        if (options.outWidth >= options.outHeight) {
 		            options.inSampleSize = calculateInSampleSize(options, maxSize, (int) (maxSize / ratio));
 		        } else {
 		            options.inSampleSize = calculateInSampleSize(options, (int) (maxSize * ratio), maxSize);
 		        }
 	        }
 	        options.inJustDecodeBounds = false;

 	        bmpImg = BitmapFactory.decodeFile(pathImg, options);
 	        // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and the copy is mutable.
 	        if(bmpImg != null) bmpImg = bmpImg.copy(Bitmap.Config.RGB_565, true);  
        }
	    catch (Exception ex) {
	    	getApp().Log().LogError("Error ServicioModActivityPlagas.CargarFicheroImagen.", ex, true);
	    }		
 		
 		return bmpImg;
	}	
	
    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image already
     * fits. Example: width 3000 and height 1000 against 1200x1200 give width ratio 3 and height
     * ratio 1, so the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
             
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        
        return inSampleSize;
    }     
 	
    private void BorrarFichero() {
    	BorrarFichero(0);
    }	
    
    /**
     * Deletes the file in _currentNumFl and clears the matching name field and image: Tab 0 or 1
     * uses imgFl, 2 uses imgFl2, 3 uses imgFl3. Nothing happens when no file is selected; on
     * success the hand-off state is reset.
     */
    private void BorrarFichero(int Tab) {
        try
        {
        	if(_currentNumFl <= 0) return;
        	
     		ObjTareaFichero flFA = new ObjTareaFichero();
     		flFA.IdTarea = getTarea().idInterno;
     		flFA.NumFichero = _currentNumFl;
     		
			if(getTarea().BorrarFichero(flFA)){
     			getApp().myToastShort(R.string.lb_fichero_borrado);
     			
     			if(Tab <= 1){
		     		EditText txtFlNomb = (EditText) findViewById(R.id.txtFlNomb);
		     		if(txtFlNomb != null) txtFlNomb.setText("");
     			}
				if(Tab == 2){
					EditText txtFlNomb2 = (EditText) findViewById(R.id.txtFlNomb2);
					if(txtFlNomb2 != null) txtFlNomb2.setText("");
				}
     			if(Tab == 3){
		     		EditText txtFlNomb3 = (EditText) findViewById(R.id.txtFlNomb3);
		     		if(txtFlNomb3 != null) txtFlNomb3.setText("");
     			}
     			
     			ImageView imageResult = (ImageView) findViewById(R.id.imgFl);
     			if(imageResult != null && Tab <= 1){
     				//Liberar memoria Bitmap;
     				if (imageResult.getDrawable() != null) {
     					Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
     					if (bmd != null) {
     						bmd.recycle();
     					}
     				}
     				System.gc();
             		imageResult.setImageBitmap(null);
     			}
     			
     			imageResult = (ImageView) findViewById(R.id.imgFl2);
     			if(imageResult != null  && Tab == 2){
     				//Liberar memoria Bitmap;
     				if (imageResult.getDrawable() != null) {
     					Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
     					if (bmd != null) {
     						bmd.recycle();
     					}
     				}
     				System.gc();
             		imageResult.setImageBitmap(null);
     			}
     			
     			imageResult = (ImageView) findViewById(R.id.imgFl3);
     			if(imageResult != null  && Tab == 3){
     				//Liberar memoria Bitmap;
     				if (imageResult.getDrawable() != null) {
     					Bitmap bmd = ((BitmapDrawable) imageResult.getDrawable()).getBitmap();
     					if (bmd != null) {
     						bmd.recycle();
     					}
     				}
     				System.gc();
             		imageResult.setImageBitmap(null);
     			}

	    		_currentNumFl = 0;
	    		_currentBmp = null; _pathBmp = "";
	    		
			}
			else{
    			getApp().myToastShort(R.string.lb_fichero_no_borrado);
			}
	         	
        } 
        catch (Exception ex) {
			getApp().Log().LogError("Error ServicioModActivityPlagas.BorrarFichero.", ex); 
		}
	}   

	/**
	 * Gives extra text for the client signature of control-point certificate tasks in a
	 * shock-treatment zone: the first configured question whose stored answer differs from the
	 * expected one, as "question:answer", joined on a new line with the configured certificate
	 * text. Returns "" when nothing differs or a condition fails.
	 */
	private String TextoFirmaCertificadoChoque(){
		try
		{
			//inspeccionar si se debe añadir la información de los certificados de tratamientos de choque
			if(getTarea().TipoServicio == _tiposervicio_certificado_punto_control){
				if(_CodigoZonaTratamientosChoque.length() > 0 && _objParteServicio.CodigoZona.startsWith(_CodigoZonaTratamientosChoque)){
					if(!_preguntas_firma_obligatoria_certificado_choque.equals("")){
						boolean respDif = false;
						String textoPreg = "";
						try
						{
						    //lista de códigos preguntas y respuestas
							String[] preguntaRespuestaFirmaCertificado = _preguntas_firma_obligatoria_certificado_choque.split(";"); 
							for(String pgResp : preguntaRespuestaFirmaCertificado){
								
								// The -1 limit keeps empty parts, so "12-3-" gives three parts
								// with an empty expected answer; entries with any other part count
								// are skipped. "12-3-1" checks question 3 of questionnaire 12
								// against answer "1".
								String[] splt = pgResp.split("-", -1); 
								//3 partes: código cuestionario - número pregunta - respuesta
								if(splt.length == 3){
									//Detectar respuesta distinta de la indicada
									String sql = " select count(*) ";
									sql += " from PDA_Tareas_Respuestas c ";
									sql += " inner join pda_tareas sv on sv.idtarea = c.idtarea ";
									sql += " where sv.idtarea = " + String.valueOf(getTarea().idInterno);
									// Questionnaire and question are compared as one "12-3" string
									// built in SQL.
									sql += "  and c.CodigoCuestionario || '-' || c.numeropregunta = '" + splt[0] + "-" + splt[1] + "' ";
									sql += " and c.respuesta <> '" + splt[2] + "' ";
									
									// The count reads the stored answers of this task, which is
									// why ConfirmarCapturarFirma saves the task first.
									if(_app.dbHelp().ExecuteScalar_Int(sql) > 0) {
										respDif = true;

										sql = " select cp.Pregunta || ':' || c.respuesta ";
										sql += " from PDA_Tareas_Respuestas c ";
										sql += " inner join pda_tareas sv on sv.idtarea = c.idtarea ";
										sql += " inner join cuestionarios_preguntas cp on cp.CodigoCuestionario = c.CodigoCuestionario and cp.NumeroPregunta = c.NumeroPregunta ";
										sql += " where sv.idtarea = " + String.valueOf(getTarea().idInterno);
										sql += "  and c.CodigoCuestionario || '-' || c.numeropregunta = '" + splt[0] + "-" + splt[1] + "' ";
										sql += " and c.respuesta <> '" + splt[2] + "'";
										sql += " LIMIT 1 ";
										
										textoPreg = _app.dbHelp().ExecuteScalar_String(sql); 
										// Only the first differing question is reported.
										break;
									}
								}
							}
						}
						catch(Exception ex){
							getApp().Log().LogError("Error ServicioModActivityPlagas.leer parametro _preguntas_firma_obligatoria_certificado_choque.", ex);
						}
						if(respDif){
							String txtFirmarCertChoque = getApp().dbFunc().ValorParametro("wsad_skpl_texto_firma_certificado_choque");
							// With both texts present they are joined by a new line; with only one
							// present, that one is returned.
							if(TextUtils.isEmpty(txtFirmarCertChoque) == false && TextUtils.isEmpty(textoPreg) == false) return textoPreg + "\n" + txtFirmarCertChoque;					
							if(TextUtils.isEmpty(txtFirmarCertChoque) == true && TextUtils.isEmpty(textoPreg) == false) return textoPreg;					
							if(TextUtils.isEmpty(txtFirmarCertChoque) == false && TextUtils.isEmpty(textoPreg) == true) return txtFirmarCertChoque;									
						}
					}
				}
			}
		}
		catch(Exception ex){
			getApp().Log().LogError("Error ActivityPlagas.TextoFirmaCertificadoChoque.", ex);
		}

		return "";
	}

	/**
	 * Fills the service-type files grid. The shared files tab is hidden first and shown again only
	 * if this grid has rows; nothing loads unless Term_CargarFichTipServ is on and the task has a
	 * service type. The fifth column, the rowguid, is the value sent to AbrirFicheroTipoServicio.
	 */
	private void CargarGridFicheros_TipoServ(){
		try
		{
			mTabHost = (TabHost) findViewById(R.id.tabhost);
			mTabHost.getTabWidget().getChildTabViewAt(_ixTab_FlTipSrvTipoSitio).setVisibility(View.GONE);

			if(!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) return;
			//Cargar ficheros tipo servicio

			TableFixHeaders table = (TableFixHeaders) findViewById(R.id.gridFlTipServ);
			if (table == null) return;
			if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

			LinearLayout tbvFlTipServTitulo = (LinearLayout) findViewById(R.id.tbvFlTipServTitulo);
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) {
				if (getTarea().TipoServicio > 0) {
					String sql = " SELECT F.TipoServicio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid  ";
					sql += " FROM TiposServicios_Ficheros F ";
					sql += " WHERE F.TipoServicio = " + String.valueOf(getTarea().TipoServicio);
					// Only files with a name and either stored content or a path are listed.
					sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";
					sql += " ORDER BY F.NombreFichero ";

					if(_adptFlTpServ == null) {
						_adptFlTpServ = new MyAdapterTable(this, this, sql, "0;0;4.0;2.0;0", _GridSize, getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
						_adptFlTpServ.SetnColValor(4);
						_adptFlTpServ.Add_ValorSeleccionadoListener(valFlTipSrvSelect);
					}
					else {
						_adptFlTpServ.ActualizarSql(sql);
					}
					table.setAdapter(_adptFlTpServ);
				}
			}
            // An empty grid hides itself and its title but leaves the tab as it was set.
            if (table.getAdapter() != null) {
                if (table.getAdapter().getRowCount() > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(_ixTab_FlTipSrvTipoSitio).setVisibility(View.VISIBLE);
                    table.setVisibility(View.VISIBLE);
                    tbvFlTipServTitulo.setVisibility(View.VISIBLE);
                } else {
                    table.setVisibility(View.GONE);
                    tbvFlTipServTitulo.setVisibility(View.GONE);
                }
            }

			if (table != null && table.getAdapter() != null) {
				if (table.getAdapter().getRowCount() > 0)
					mTabHost.getTabWidget().getChildTabViewAt(_ixTab_FlTipSrvTipoSitio).setVisibility(View.VISIBLE);
			}
		}
	    catch (Exception ex) {
			if(_app != null) _app.Log().LogError("Error ServicioModActivityPlagas.CargarGridFicheros_TipoServ.", ex);
	    }
	}	
	
	private ValorSeleccionadoListener valFlTipSrvSelect = new ValorSeleccionadoListener() {
        @Override
        public void ValorSeleccionado(String value) {
            if (value != null) AbrirFicheroTipoServicio(value);
        }
    };	
	/**
	 * Opens a service-type file chosen by rowguid. A file with a download URL opens from that URL;
	 * otherwise a copy is made in the cache folder from the stored path, from the same name in the
	 * current files folder, or from the Base64 content, and shared through the FileProvider. The
	 * viewer is picked by file extension.
	 */
	private void AbrirFicheroTipoServicio(String value){
		if(value == null) return;
		try
		{
			//valor: rowguid
			if(value.equals("")) return;
			
			String sql = "";
			sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposServicios_Ficheros ";
			sql += " WHERE rowguid = '" + value + "' ";
			sql += "AND NombreFichero <> '' ";

			rowTable rTB = getApp().dbHelp().ExecuteDataRow(sql);
			if(rTB == null) return;

			String nombre = rTB.getString(0);
			if(nombre.equals("")) return;

			int p = nombre.lastIndexOf(".");
			// The name needs an extension after a non-empty base, so "file.pdf" passes while
			// ".pdf" and "file" are rejected.
			if (p <= 0) return;

			boolean fExiste = false;
			String rutaFicTarea = rTB.getString(2);
			//comprobar si el fichero está en el disco de la terminal
			String urlAbrirFichero = rTB.getString(3);
			if(urlAbrirFichero == null) urlAbrirFichero = "";
			try
			{
				// A local path is checked only when there is no URL; if the stored path no longer
				// exists, the file name is looked up in CarpetaFicheros.
				if(!rutaFicTarea.equals("") && urlAbrirFichero.equals("")) {
					File fichero = new File(rutaFicTarea);
					if(fichero.exists()) fExiste = true;
					else {
						//la ruta puede ser antigua: buscar el fichero en la carpeta de ficheros actual
						p = rutaFicTarea.lastIndexOf("/");
						if (p > 0) {
							String partialPath = rutaFicTarea.substring(p + 1);
							//parte inicial ruta de ficheros
							String newRFPath = getApp().CarpetaFicheros() + "/" + partialPath;
							//comprobar si existe el fichero en la nueva carpeta de ficheros
							File f = new File(newRFPath);
							if (f.exists()) {
								fExiste = true;
								rutaFicTarea = newRFPath;
							}
						}
					}
				}
			}
			catch(Exception ex){}
			
			p = nombre.lastIndexOf(".");
			String name = nombre.substring(0, p);
			String ext = nombre.substring(p).toLowerCase(Locale.FRANCE);
			File temp = null;
			File dirCache = getApplicationContext().getCacheDir();
			// The copy in the cache folder is what gets shared, not the stored file itself.
			if(urlAbrirFichero.equals("")) {
				//crear fichero en tmp
				if (fExiste) {
					// Get the file
					FileInputStream infile = new FileInputStream(rutaFicTarea);
					// Get the filename
					temp = File.createTempFile(name, ext, dirCache);
					FileOutputStream outfile = new FileOutputStream(temp);

					// Copy the bits from instream to outstream
					byte[] buffer = new byte[1024];
					int len;
					while ((len = infile.read(buffer)) > 0) {
						outfile.write(buffer, 0, len);
					}
					outfile.close();
					infile.close();
				}
				else {
					if(rTB.isNull(1)) return;
					String f64 = rTB.getString(1);
					if(f64.equals("")) return;
					// The Fichero column holds the file as Base64 text; empty or undecodable
					// content stops here.
					byte[] bytesfich = Base64.decode(f64, Base64.DEFAULT);
					if(bytesfich == null) return;
					if(bytesfich.length <= 0) return;
					temp = File.createTempFile(name, ext, dirCache);
					FileOutputStream stream = new FileOutputStream(temp);
					stream.write(bytesfich);
					stream.close();
				}
			}
			
			Uri uri_pdf = null;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (urlAbrirFichero.equals("")) {
				uri_pdf = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", temp);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			else {
				// A URL not starting with "http" is taken as relative to the web-service URL cut
				// at its last "/", so "a/b/svc" and "f.pdf" give "a/b/f.pdf".
				urlAbrirFichero = (urlAbrirFichero.startsWith("http") ? urlAbrirFichero : _app.wsUrl().substring(0, _app.wsUrl().lastIndexOf("/")) + "/" + urlAbrirFichero);
				uri_pdf = Uri.parse(urlAbrirFichero);
			}
			if (nombre.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
				intent.setDataAndType(uri_pdf, "application/pdf");
			} else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".jpg") || nombre.toLowerCase(Locale.FRANCE).endsWith(".jpeg")) {
				intent.setDataAndType(uri_pdf, "image/jpeg");
			} else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".png")) {
				intent.setDataAndType(uri_pdf, "image/png");
			} else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
				intent.setDataAndType(uri_pdf, "application/msword");
			} else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
				intent.setDataAndType(uri_pdf, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			} else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".xls") || nombre.toLowerCase(Locale.FRANCE).endsWith(".xlsx")) {
				// ".xls" and ".xlsx" both get "application/vnd.ms-excel"; other extensions are
				// sent without a type.
				intent.setDataAndType(uri_pdf, "application/vnd.ms-excel");
			} else {
				intent.setData(uri_pdf);
			}
			// Local files are granted read access for every app that can handle the intent, since
			// the user may pick any of them; failures here are ignored and the intent is still
			// started.
			try {
				if (urlAbrirFichero.equals("")) {
					//solo si el fichero enviado es local se otorgan permisos
					List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						getApplicationContext().grantUriPermission(packageName, uri_pdf, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        }
				}
		     }
		     catch(Exception ex){}
			// The temporary copy is only marked for deletion at process exit, so it stays
			// available to the viewer while the app runs.
			startActivity(intent);
			
			//Borrar post-uso
			if(temp != null) temp.deleteOnExit();
		}
	    catch (Exception ex) {
			if(_app != null) _app.Log().LogError("Error ServicioModActivityPlagas.AbrirFicheroTipoServicio.", ex);
	    }		
		
	}	

    /**
     * Fills the site files grid of the shared files tab, adding files of the site's type when
     * Term_CargarFichTipoSitios is on. Site rows carry type 'S' and their CodigoSitio; type rows
     * carry 'T', CodigoSitio 0 and their type code. The fifth column, the rowguid, is the value
     * passed to AbrirFicheroSitio.
     */
    private void CargarGridFicheros_Sitio(){
        try
        {
            mTabHost = (TabHost) findViewById(R.id.tabhost);
            //la pestaña se comparte con los ficheros del tipo de servicio: CargarGridFicheros_TipoServ (llamado antes) ya la ha ocultado

            if(!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) return;
            //Cargar ficheros sitio

            TableFixHeaders table = (TableFixHeaders) findViewById(R.id.gridFlSitio);
            if (table == null) return;
            if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            LinearLayout tbvFlSitioTitulo = (LinearLayout) findViewById(R.id.tbvFlSitioTitulo);
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
                if (getTarea().idSitio > 0) {
                    String codigoTipoS = "";
                    //Primero se saca el tipo de sitio
                    if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)){
                        String sql = " SELECT CodigoTipo FROM Sitios WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(getTarea().idSitio);
                        codigoTipoS = _app.dbHelp().ExecuteScalar_String(sql);
                        if(codigoTipoS == null) codigoTipoS = "";
                    }

                    String sql = " SELECT F.CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid,  '' AS CodigoTipoSitio, 'S' AS Tipo  ";
                    sql += " FROM Sitios_Ficheros F ";
                    sql += " WHERE F.CodigoSitio = " + String.valueOf(getTarea().idSitio);
                    sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";
                    if(!codigoTipoS.equals("")){
                        //tipo de sitios
                        String codigoTipoSitio1 = "";
                        // Builds every prefix of the site's type code, so "ABC" gives 'A', 'AB',
                        // 'ABC'; with LIKE 'ABC%' this lists the files of the type, of the types
                        // whose codes prefix it and of the types that extend it.
                        for(int i = 1; i <= codigoTipoS.length(); i++){
                            if(!codigoTipoSitio1.equals("")) codigoTipoSitio1 += ", ";
                            codigoTipoSitio1 += "'" + codigoTipoS.substring(0, i) + "'";
                        }

                        sql += " UNION ";

                        sql += " SELECT 0 AS CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid,  F.CodigoTipoSitio, 'T' AS Tipo  ";
                        sql += " FROM TiposSitios_Ficheros F ";
                        sql += " WHERE ( F.CodigoTipoSitio LIKE '" + codigoTipoS + "%' OR F.CodigoTipoSitio IN ( " + codigoTipoSitio1 + " ) ) ";
                        sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";
                    }

                    if(_adptFlSit == null) {
                        _adptFlSit = new MyAdapterTable(this, this, sql, "0;0;4.0;2.0;0;0;0", _GridSize, getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                        _adptFlSit.SetnColValor(4);
                        _adptFlSit.Add_ValorSeleccionadoListener(valFlSitioSelect);
                    }
                    else {
                        _adptFlSit.ActualizarSql(sql);
                    }
                    table.setAdapter(_adptFlSit);
                }
            }
            if (table.getAdapter() != null) {
                if (table.getAdapter().getRowCount() > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(_ixTab_FlTipSrvTipoSitio).setVisibility(View.VISIBLE);
                    table.setVisibility(View.VISIBLE);
                    tbvFlSitioTitulo.setVisibility(View.VISIBLE);
                } else {
                    table.setVisibility(View.GONE);
                    tbvFlSitioTitulo.setVisibility(View.GONE);
                }
            }

            if (table != null && table.getAdapter() != null) {
                if (table.getAdapter().getRowCount() > 0)
                    mTabHost.getTabWidget().getChildTabViewAt(_ixTab_FlTipSrvTipoSitio).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ServicioModActivityPlagas.CargarGridFicheros_Sitio.", ex);
        }
    }

    private ValorSeleccionadoListener valFlSitioSelect = new ValorSeleccionadoListener() {
        @Override
        public void ValorSeleccionado(String value) {
            if (value != null) AbrirFicheroSitio(value);
        }
    };
    /**
     * Opens a site file chosen by rowguid in the same way as AbrirFicheroTipoServicio; a rowguid
     * not found among site files is looked up among site-type files when those are enabled.
     */
    private void AbrirFicheroSitio(String value){
        if(value == null) return;
        try
        {
            //valor: rowguid
            if(value.equals("")) return;

            String sql = "";
            sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga  FROM Sitios_Ficheros ";
            sql += " WHERE rowguid = '" + value + "' ";
            sql += "AND NombreFichero <> '' ";

            rowTable rTB = getApp().dbHelp().ExecuteDataRow(sql);

            if(rTB == null && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)){
                sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposSitios_Ficheros ";
                sql += " WHERE rowguid = '" + value + "' ";
                sql += "AND NombreFichero <> '' ";

                rTB = getApp().dbHelp().ExecuteDataRow(sql);
            }

            if(rTB == null) return;

            String nombre = rTB.getString(0);
            if(nombre.equals("")) return;

            int p = nombre.lastIndexOf(".");
            if (p <= 0) return;

            boolean fExiste = false;
            String rutaFicTarea = rTB.getString(2);
            //comprobar si el fichero está en el disco de la terminal
            String urlAbrirFichero = rTB.getString(3);
            if(urlAbrirFichero == null) urlAbrirFichero = "";
            try
            {
                if(!rutaFicTarea.equals("") && urlAbrirFichero.equals("")) {
                    File fichero = new File(rutaFicTarea);
                    if(fichero.exists()) fExiste = true;
                    else {
                        //la ruta puede ser antigua: buscar el fichero en la carpeta de ficheros actual
                        p = rutaFicTarea.lastIndexOf("/");
                        if (p > 0) {
                            String partialPath = rutaFicTarea.substring(p + 1);
                            //parte inicial ruta de ficheros
                            String newRFPath = getApp().CarpetaFicheros() + "/" + partialPath;
                            //comprobar si existe el fichero en la nueva carpeta de ficheros
                            File f = new File(newRFPath);
                            if (f.exists()) {
                                fExiste = true;
                                rutaFicTarea = newRFPath;
                            }
                        }
                    }
                }
            }
            catch(Exception ex){}

            p = nombre.lastIndexOf(".");
            String name = nombre.substring(0, p);
            String ext = nombre.substring(p).toLowerCase(Locale.FRANCE);
            File temp = null;
            File dirCache = getApplicationContext().getCacheDir();
            if(urlAbrirFichero.equals("")) {
                //crear fichero en tmp
                if (fExiste) {
                    // Get the file
                    FileInputStream infile = new FileInputStream(rutaFicTarea);
                    // Get the filename
                    temp = File.createTempFile(name, ext, dirCache);
                    FileOutputStream outfile = new FileOutputStream(temp);

                    // Copy the bits from instream to outstream
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = infile.read(buffer)) > 0) {
                        outfile.write(buffer, 0, len);
                    }
                    outfile.close();
                    infile.close();
                }
                else {
                    if(rTB.isNull(1)) return;
                    String f64 = rTB.getString(1);
                    if(f64.equals("")) return;
                    byte[] bytesfich = Base64.decode(f64, Base64.DEFAULT);
                    if(bytesfich == null) return;
                    if(bytesfich.length <= 0) return;
                    temp = File.createTempFile(name, ext, dirCache);
                    FileOutputStream stream = new FileOutputStream(temp);
                    stream.write(bytesfich);
                    stream.close();
                }
            }

            Uri uri_pdf = null;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (urlAbrirFichero.equals("")) {
                uri_pdf = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", temp);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                urlAbrirFichero = (urlAbrirFichero.startsWith("http") ? urlAbrirFichero : _app.wsUrl().substring(0, _app.wsUrl().lastIndexOf("/")) + "/" + urlAbrirFichero);
                uri_pdf = Uri.parse(urlAbrirFichero);
            }
            if (nombre.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent.setDataAndType(uri_pdf, "application/pdf");
            } else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".jpg") || nombre.toLowerCase(Locale.FRANCE).endsWith(".jpeg")) {
                intent.setDataAndType(uri_pdf, "image/jpeg");
            } else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                intent.setDataAndType(uri_pdf, "image/png");
            } else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                intent.setDataAndType(uri_pdf, "application/msword");
            } else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                intent.setDataAndType(uri_pdf, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (nombre.toLowerCase(Locale.FRANCE).endsWith(".xls") || nombre.toLowerCase(Locale.FRANCE).endsWith(".xlsx")) {
                intent.setDataAndType(uri_pdf, "application/vnd.ms-excel");
            } else {
                intent.setData(uri_pdf);
            }
            try {
                if (urlAbrirFichero.equals("")) {
                    //solo si el fichero enviado es local se otorgan permisos
                    List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getApplicationContext().grantUriPermission(packageName, uri_pdf, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
            catch(Exception ex){}
            startActivity(intent);

            //Borrar post-uso
            if(temp != null) temp.deleteOnExit();
        }
        catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ServicioModActivityPlagas.AbrirFicheroSitio.", ex);
        }

    }


	//#endregion
		
}
