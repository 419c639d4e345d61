/*
 * Runs the start screen of a field-service terminal: it builds a parameter-driven set of buttons
 * that open the other screens, and it turns NFC, RFID, QR and barcode reads into service actions.
 * ParametrosCleanTEC copies parameters into fields, and the ComprobarBoton methods show or hide
 * buttons from those fields, so onCreate calls it before it styles any button. NFC and RFID reads
 * pass through 1000 ms duplicate windows into InterpretarCodigoBarras, which closes, opens or
 * creates a service. Broadcast receivers refresh counters, the GPS line and update prompts, and
 * child screens report back through onActivityResult, keyed by the rqCode constants.
 */
package syrador.ad.cleantec;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjServicio;
import com.quanetia.android.core.interfaces.RfidListener;
import com.quanetia.android.core.sdk.sources.IHardwareSource;

import java.io.File;
import java.util.Date;
import java.util.Random;

import kotlin.Lazy;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.FileProvider;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.koin.java.KoinJavaComponent;
import java.util.ArrayList;
import java.util.List;
import android.content.res.Configuration;
import com.quanetia.android.core.sdk.service.RfidService;
import java.util.Calendar;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.Menu;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import android.graphics.LightingColorFilter;
import android.widget.Toast;
import syrador.ad.cleantec.Objetos.ObjSitioTipoServicio;
import java.util.TimeZone;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.Manifest;
import android.app.AlarmManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import syrador.ad.cleantec.Objetos.ObjTarea;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import syrador.ad.cleantec.plagas.ActivityPlagasDetalle;
import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.util.Result;

/**
 * getApp() and the overridden CerrarAplicacion() are not defined in this class, so both come from
 * BaseActivity or a class above it. Almost every method wraps its body in try/catch and logs
 * through getApp().Log(), so a failure in one step leaves the screen running rather than crashing
 * it.
 */
public class MainActivity extends BaseActivity {

	// Detector de doble toque: consume el evento.
	private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Returning true makes GestureDetector.onTouchEvent report true for the event that
			// completes a double tap, while the other callbacks keep the base class's false. The
			// touch listeners on the IMEI label and on the transactions label use that return
			// value as their double-tap signal.
			return true;
		}
	}

	//region "Request codes"
	private static final int rqCode_BarCode = 0;
	/**
	 * Request codes handed to startActivityForResult. onActivityResult compares the returned code
	 * against them one by one, so each value must stay distinct. The simple lookup lists pass the
	 * literal 1001, which equals rqCode_LEmpl, and their result is only shown in a toast.
	 */
	private static final int rqCode_LEmpl = 1001;
	private static final int rqCode_LSegIncd = 1031;
	private static final int rqCode_ModServ = 2001;
	private static final int rqCode_ServCompld = 2003;
	private static final int rqCode_ServPend = 2004;
	private static final int rqCode_LTareas = 3001;
	private static final int rqCode_Pass = 901;
	private static final int rqCode_Conf = 902;
	private static final int rqCode_QrConf = 903;
	private static final int rqCode_Login = 9901;
	private static final int rqCode_CodigoBarras = 9902;
	private static final int rqCode_VBarScan_Sitio = 9903;// Indica que se dessea obtener el código de sitio por medio de un código de barras.
	
	/**
	 * Codes for the list screens. rqCode_CerServPend reuses the pending-services list, but its
	 * result closes the chosen service (or opens it when it has a questionnaire) instead of just
	 * opening it.
	 */
	private static final int rqCode_LServPend = 4001;
	private static final int rqCode_LServCompl = 4002;
	private static final int rqCode_CerServPend = 4003;
	private static final int rqCode_FichajeEmpl = 4101;
	private static final int rqCode_LPartFichj = 4102;
	private static final int rqCode_LHistPartFichj = 4103;
	private static final int rqCode_LPlanos = 4104;
	private static final int rqCode_LAmbito = 4105;
	private static final int rqCode_LRecorridos = 4106;
	private static final int rqCode_LPartesServPend = 4107;
	private static final int rqCode_LPartesServ = 4108;
	private static final int rqCode_LCargasDescargas = 4109;
	
	private static final int rqCode_RegHuellas = 4116;
	
	/**
	 * Fingerprint clock-in results come back under this code; when the screen returns resetnfc =
	 * true it is opened again after 55 ms.
	 */
	private static final int rqCode_FichajeHuella = 4117;
	
	/**
	 * The result carries the filter chosen in ActivityFiltroServicios, and onActivityResult
	 * forwards every filter extra unchanged to ActivityAsignEmpldServicios.
	 */
	private static final int rqCode_Filt_AsignSvcEmpld = 5001;
	
	//region "Códigos de permisos"
	private static final int RECORD_REQUEST_CODE = 101;
	//endregion
	
	// Campos
	private String _imei = "";
	private Date _fechaGps = null;
	/**
	 * Elapsed-realtime stamp of the last entry or exit sent by GuardarServicio. An exit read of
	 * the same tag that comes within 5005 ms of it is ignored.
	 */
	private long _lastServ = 0;
	/**
	 * The entry/exit visit that is still open. onCreate and onResume restore it from the app
	 * object, GuardarServicio replaces it, and a save reply with Salida = 1 clears it.
	 */
	private ObjServicio objServ = null;
	/**
	 * Created on first use, either by the barcode result handler or by GuardarServicio, and reused
	 * after that.
	 */
	private CleanTECWS wsClt = null;
	private boolean _act_ModServ = false; // Ventana Modificar Servicios activa
	private boolean _act_ServPend = false; // Ventana Servicios Pendientes activa
	/**
	 * True while the pending-services list is open. InterpretarCodigoBarras and the in-app NFC
	 * listener ignore reads during that time, and the list's result handler clears the flag.
	 */
	private boolean _act_LServPend = false;
	/**
	 * Same role as _act_LServPend, for the completed-services list.
	 */
	private boolean _act_LServComp = false;
	/**
	 * Set before the clock-in screen starts, so a card shown there is not also taken as a service
	 * read. The rqCode_FichajeEmpl result, or a failed launch, clears it.
	 */
	private boolean _act_FichajeEmpl = false;
	
	private boolean _act_ModParteServ = false;
	private boolean _act_ParteServPend = false;
	private boolean _act_LPartesServPend = false;
	
	/**
	 * Bare file name of a downloaded update inside the app's files directory. The update receivers
	 * set it, and the update button installs from it only when it ends in .apk.
	 */
	private String _fl_apk = "";
	/**
	 * Mirrors of parameters that ParametrosCleanTEC refreshes. _disable_nfc stops NFC intents and
	 * EsTabletZk RFID reads from being interpreted, and it also prevents the RFID reader from
	 * being set up in onCreate.
	 */
	private boolean _disable_nfc = false;
	private boolean _disable_qr = false;
	/**
	 * Each of these holds the last value seen for its parameter, so ParametrosCleanTEC can tell
	 * when the value changed and adjust the matching button only then.
	 */
	private boolean _no_ocultar_app = false;
	private boolean _no_alta_serv = false;
	private boolean _no_bt_config = false;
	/**
	 * NFC modes for closing services. ParametrosCleanTEC forces each one false unless pending
	 * services are enabled. InterpretarCodigoBarras checks _abrir1SvPendNfc first and only then
	 * _cSvPendNfc or _cerr1SvPendNfc. _cSvPendNfcNoFut is passed to the pending lookup as an extra
	 * argument.
	 */
	private boolean _cSvPendNfc = false;
	private boolean _cSvPendNfcNoFut = false;
	private boolean _cerr1SvPendNfc = false;
	/**
	 * When true, opening or creating a service needs the location service running; otherwise
	 * DialogoSinLocalizacion is shown and the action stops.
	 */
	private boolean _bloqSvcSinLoc = false;
	private boolean _abrir1SvPendNfc = false;
	/**
	 * Set once the package manager reports NFC hardware. Together with _no_alta_serv and
	 * _disable_nfc it decides whether the manual new-service button is still needed.
	 */
	private boolean _soporta_nfc = false;
	private CleanTECApp _app = null;
	Logger logger = new Logger();
	/**
	 * Frequency for sending position reports. Any value above zero makes CerrarAplicacion move the
	 * task to the background instead of ending the process.
	 */
	private int _freqEvnPos = 0;
	/**
	 * Both flags are set in onPause and cleared in onResume. _act_en_pausa makes the in-app NFC
	 * listener drop reads, and _onPause makes the RFID listener drop them.
	 */
	private boolean _act_en_pausa = false;
	/**
	 * IMEI validity as last reported by the web service. When it is false, ParametrosCleanTEC adds
	 * the not-registered marker to the IMEI label.
	 */
	private boolean _termReg = false;
	private boolean _actModServIni = false; // Ventana Modificación Servicios IniciarActivity activa
	private int _tipServ_EntgProd = 0; // Tipo servicio para entregar productos
	private boolean _actModParteServIni = false;
	private String _logoApp = ""; // Configuración logo de la aplicación
	private String _logoMd5 = ""; // MD5 del logo utilizado
	private TextView _txtBugs = null;
	/**
	 * When true and the pending query returns exactly one row, MostrarLServiciosPendientes opens
	 * that service directly instead of showing the list.
	 */
	private boolean _abrir_1servpend = false;
	/**
	 * When true, the new-service button passes a fixed tag code and the current time to the form
	 * instead of opening an empty form.
	 */
	private boolean _dbg_nfc = false;
	/**
	 * Plan picked from the plans list. It is kept until the scope list returns, so that
	 * MostrarPlano receives both values together.
	 */
	private int _codInt_Plano = 0;
	/**
	 * Elapsed time of the last NFC event accepted by the in-app listener or by the tag broadcast
	 * receiver; any event within 1000 ms of it is dropped.
	 */
	private long _lastTmNfc = 0;
	private long _tClickLbImei = -1; // Al hacer clic 1 vez, val SystemClock.elapsedRealtime(), para comprobar que hace doble click en el texto del imei
	/**
	 * Elapsed time of the last logo click. A double tap on the IMEI label only arms the settings
	 * shortcut if it comes no more than 1501 ms after such a click.
	 */
	private long _tClickLogo = -1;
	GestureDoubleTap _gestureDoubleTap = null;
	GestureDetector _gestureDetector = null;
	/**
	 * True when either service parts or other services are active. When false, new services cannot
	 * be started, but services that already exist can still be opened.
	 */
	private boolean _crear_servc = true;
	private boolean _bloqAccSinFichEmpl = false; //No se permitirá efectuar registros sino hay un fichaje de empleado pendiente.
	private boolean _conFichjEntd = false; // ¿Hay un fichaje entrada pendiente de cerrar?
	/**
	 * Orientation captured at creation. onConfigurationChanged stamps the app's rotation time only
	 * when the new orientation differs from this value.
	 */
	private int _currentOrientation = 0;
	/**
	 * _enSegundoPlano is set only by CerrarAplicacion when it keeps the app alive, and onResume
	 * asks for the login again only in that case. _tmSegundoPlano is stamped every time the task
	 * is moved back.
	 */
	private boolean _enSegundoPlano = false;
	private long _tmSegundoPlano = 0;
	/**
	 * Back-button mode read from parameters: 1 moves the task to the background, 2 asks before
	 * closing, and any other value keeps the default back behaviour.
	 */
	private int _botBack = 0;
	/**
	 * Default service type that NFC one-read creation uses when the site itself has no service
	 * type.
	 */
	private int _tipServDef = 0;
	/**
	 * When true, reading a known site whose service type is usable creates and saves the service
	 * without opening the form.
	 */
	private boolean _crearNfc1Lect = false;
	/**
	 * Height scale and text size for the start buttons, both loaded by ParametrosCleanTEC. A scale
	 * of 0 or 1 and a size of 0 leave the layout's own values in place.
	 */
	private double _EscBot = 0;
	private int _BotFontSize = 0;
	/**
	 * Stays false until the first onResume has finished; that first pass draws the GPS line under
	 * a stricter rule than later ones.
	 */
	private boolean _onResume = false;
	/**
	 * The modal dialog shown while answers download. The result runnable clears it, and it skips
	 * all of its work once the field is null.
	 */
	private Dialog _diagDescResp = null;
	private Dialog _diagAcepLeg = null;
	/**
	 * Zone-code prefix. A service part whose zone code starts with it opens in the pest-control
	 * detail screen; an empty value switches the check off.
	 */
	private String _CodigoZonaPlagas = "";
	/**
	 * True after the RFID reader was switched on, so that onResume registers it again and
	 * onDestroy unregisters it.
	 */
	private boolean _isZkRfidEnabled = false;
	private long _ultLectTarj = 0; //Ultima vez que se leyó tarjeta.
	/**
	 * When true, onCreate starts kiosk mode as its last setup step.
	 */
	private boolean _testKiskHuellas = false;
	/**
	 * Random number between 0 and 99998, written into debug log lines so that different activity
	 * instances can be told apart.
	 */
	private int _idActvd = (new Random()).nextInt(99999);
	/**
	 * Splash length in seconds, read in onCreate. A value of 0 means a 5 s splash. Delayed
	 * navigation waits _SplashDurac × 1100 ms, or 5100 ms by default, so it always starts after
	 * the splash has closed.
	 */
	private int _SplashDurac = 0;
	private Dialog _diagSplash = null;
	/**
	 * Stream URI from an ACTION_SEND launch, handed to the new-service form when that form is
	 * reopened at start-up.
	 */
	private android.net.Uri _flShare = null;
	/**
	 * Minimum number of minutes between two services at the same site when registering by tag or
	 * code; 0 switches the check off.
	 */
	private int _intvNfc_NewSvc = 0;
	private boolean _onPause = false;
	//endregion

    //region "Listeners"

	private BroadcastReceiver bcReceiverMsgWebService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Only the web-service message action is handled. Site information, save results,
				// parameter refreshes, IMEI validity and tag association all pass through to
				// MensajeWebService.
				if(intent.getAction().equals("syrador.ad.cleantec.msg_webservice")){
					// Debug tracing runs only when debug logging is on and the device model
					// contains one specific model string; the same guard surrounds the trace lines
					// of every receiver here.
					if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
						getApp().Log().LogDebug("DBG.MainActivity.bcReceiverMsgWebService.Init;");
					}

					MensajeWebService(intent);

					if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
						getApp().Log().LogDebug("DBG.MainActivity.bcReceiverMsgWebService.Fin;");
					}
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverMsgWebService.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverUpdateApk = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverUpdateApk.Init;");
				}

				// Shows the update button and, if the parameter allows it, starts the installer
				// for the file named in the intent.
				MensajeUpdteApk(intent);

				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverUpdateApk.Init;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverUpdateApk.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverTagNfc = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			try{
				// An empty TagNfc extra ends the handling. A missing extra makes equals throw, and
				// that exception is logged by the catch below.
				if(intent.getStringExtra("TagNfc").equals("")) return;
				// While the clock-in lock is active, reads only count once an entry clock-in is
				// open.
				if (_bloqAccSinFichEmpl && !_conFichjEntd) return;
				intent.getLongExtra("TimeTagNfc", 0);
				
				
				// Two 1000 ms windows apply here. _lastTmNfc is shared with the in-app NFC
				// listener and _ultLectTarj with every reader, so a tag delivered by both paths is
				// interpreted only once. Example: a read accepted at 10 000 ms blocks any other
				// read until 11 000 ms.
				if (_lastTmNfc > 0 && SystemClock.elapsedRealtime() - _lastTmNfc < 1000) return;
				_lastTmNfc = SystemClock.elapsedRealtime();
				
				if (_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return; // Retardo de 1 segundo para evitar lecturas duplicadas de la etiqueta.
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverTagNfc.Init;");
				}
				
				// The stamp is taken before the 100 ms sleep, so a second copy of the read that
				// arrives during the sleep already falls inside the window.
				_ultLectTarj = SystemClock.elapsedRealtime();
				// Breve retardo antes de interpretar la etiqueta.
				Thread.sleep(100);
				// Passes the tag to the shared interpreter and marks it as an NFC read.
				InterpretarCodigoBarras(intent.getStringExtra("TagNfc"), true);
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverTagNfc.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverTagNfc.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverTransPend = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			try{
				// -1 means no count was sent; MostrarTransPendientes then reads the number of
				// queued records itself.
				int pendientes = -1;
				if (intent.getExtras() != null)
					if (intent.getExtras().containsKey("pendientes"))
						pendientes = intent.getIntExtra("pendientes", 0);
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverTransPend.Init;");
				}
				
				MostrarTransPendientes(pendientes);
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverTransPend.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverTransPend.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverServPend = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			try{
				int pendientes = -1;
				if (intent.getExtras() != null)
					if (intent.getExtras().containsKey("pendientes"))
						pendientes = intent.getIntExtra("pendientes", 0);
				
				// pendientes <0: No se sabe la cantidad.
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverServPend.Init;");
				}
				
				// The completed count is refreshed in the same pass, without a value, so it always
				// comes from the database.
				CuentaServiciosPendientes(pendientes);
				CuentaServiciosCompletados();
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverServPend.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverServPend.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverServCompld = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			try{
				// -1 makes CuentaServiciosCompletados count the completed services in the
				// database.
				int completados = -1;
				if (intent.getExtras() != null)
					if (intent.getExtras().containsKey("completados"))
						completados = intent.getIntExtra("completados", 0);
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverServCompld.Init;");
				}
				
				CuentaServiciosCompletados(completados);
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverServCompld.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverServCompld.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverPartesServPend = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			try{
				// -1 makes the parts counter query the database itself.
				int pendientes = -1;
				if (intent.getExtras() != null)
					if (intent.getExtras().containsKey("pendientes"))
						pendientes = intent.getIntExtra("pendientes", 0);
				// pendientes <0: No se sabe la cantidad.
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverPartesServPend.Init;");
				}
				
				CuentaPartesServiciosPendientes(pendientes);
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverPartesServPend.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverPartesServPend.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverPartesServCompld = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			try{
				if (intent.getExtras() != null)
					if (intent.getExtras().containsKey("completados"))
						intent.getIntExtra("completados", 0);
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverPartesServCompld.", e, true);
			}
		}
	};

	private BroadcastReceiver bcReceiverUpdateDisp = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			try{
				// The apk extra must be present and not empty; otherwise nothing changes.
				if (intent.getStringExtra("apk")== null )return;
				if (intent.getStringExtra("apk").equals("")) return;
				_fl_apk = intent.getStringExtra("apk");
				MostrarBotonUpdate();
				// Only names ending in .apk are launched, and only when the auto-launch parameter
				// is on. The file is opened through a plain file URI in the app's files directory,
				// unlike the update button, which uses a FileProvider from Android 7.
				if(_fl_apk.endsWith(".apk")) {
					if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_lanzar_apk_auto)){
						String path = getApplicationContext().getFilesDir().getAbsolutePath();
						path = path + "/" + _fl_apk;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
						startActivity(i);
					}
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverUpdateDisp.", e, true);
			}
		}
	};


	private NfcLeidoListener nfcListener = new NfcLeidoListener() {
		@Override
		public void NfcLeido(String nfcCode, long nfcTime) {
			try{
				// Reads are ignored while the clock-in lock is active and no entry clock-in is
				// open.
				if (_bloqAccSinFichEmpl && !_conFichjEntd) return;
				
				if (nfcCode == null) return;
				if (nfcCode.trim().equals("")) return;
				// A tag read while the pending list, the clock-in screen or the pause is active is
				// left, unstamped, to the "nfc_readed" broadcast that follows (bcReceiverTagNfc).
				if(_act_LServPend || _act_FichajeEmpl || _act_en_pausa ) return;
				// _lastTmNfc is checked and stamped before the shared reader window, so when the
				// broadcast copy of the same tag arrives, bcReceiverTagNfc drops it.
				if (_lastTmNfc > 0 && SystemClock.elapsedRealtime() - _lastTmNfc < 1000) return;
				_lastTmNfc = SystemClock.elapsedRealtime();
				
				if (_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return; // Retardo de 1 segundo para evitar lecturas duplicadas de la etiqueta.
				_ultLectTarj = SystemClock.elapsedRealtime();
				
				// The trimmed code goes to the shared interpreter with no alternative code and no
				// NFC flag.
				InterpretarCodigoBarras(nfcCode.trim());
				/* Interpreta el tag NFC recibido. */
			}catch(Exception e){
				getApp().Log().LogError("Error MainActivity.nfcListener.NfcLeido.", e, true);
			}
		}
	};

	/**
	 * Base web URL, read from parameters the first time MostrarPlano needs it and then reused.
	 */
	private String _url_web = "";

	private BroadcastReceiver bcReceiverPosicActualizada = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverPosicActualizada.Init;");
				}
				
				// Redraws the GPS label from the app's latest fix.
				PosicionActualizada();
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverPosicActualizada.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverPosicActualizada.", e, true);
			}
		}
	};

	/**
	 * Elapsed time of the last fingerprint clock-in launch. A delayed launch within 2 s of it is
	 * skipped.
	 */
	private long _LastFichajeHuella = 0;
	//endregion

	private BroadcastReceiver bcReceiverFichajeHuella = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverFichajeHuella.Init;");
				}
				
				// Opens the fingerprint clock-in screen in delayed mode, so the 2 s throttle in
				// MostrarFichajeHuella applies to it.
				MostrarFichajeHuella(true);
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverFichajeHuella.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverFichajeHuella.", e, true);
			}
		}
		
	};

	/**
	 * Lazily injected hardware source. It is set only on EsTabletZk tablets while NFC is enabled;
	 * null means no RFID handling.
	 */
	private Lazy<IHardwareSource> _hardwZk = null;

	private RfidListener zkRfidListener = new RfidListener() {
		@Override
		public void onRfidRead(String code) {
			String code_inv = "";
			try{
				if(code == null) return;
				if(code.trim().equals("")) return;
				// Reads are dropped while the activity is paused, while NFC is disabled, under the
				// clock-in lock, and within 1000 ms of any earlier read.
				if(_onPause) return;
				if(_disable_nfc) return;
				if (_bloqAccSinFichEmpl && !_conFichjEntd) return;
				if (_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return; // Retardo de 1 segundo para evitar lecturas duplicadas de la etiqueta.
				_ultLectTarj = SystemClock.elapsedRealtime();
				
				code = code.trim();
				
				// Sixteen-character codes are normalised according to their prefix. With 88 the
				// prefix is cut. With DD00 the prefix is cut, then a trailing 000000 or 0000. With
				// 08 the same trimming happens, and the result is also reversed in two-character
				// pairs into code_inv. Example: 08A1B2C3D4000000 becomes A1B2C3D4, and code_inv
				// becomes D4C3B2A1.
				if(code.length() == 16) {
					if (code.startsWith("88")) {
						code = code.substring(2);
					}else if(code.startsWith("DD00")){
						code = code.substring(4);
						if(code.endsWith("000000"))	
							code = code.substring(0, code.length() - 6);
						else if(code.endsWith("0000"))
							code = code.substring(0, code.length() - 4);
					}else if(code.startsWith("08")){
						code = code.substring(2);
						if(code.endsWith("000000"))
							code = code.substring(0, code.length() - 6);
						else if(code.endsWith("0000"))
							code = code.substring(0, code.length() - 4);
						
						// Invierte el orden de los bytes (pares de caracteres hexadecimales).
						int charc = 2;
						// The length is always even at this point: 16 minus 2, then minus 0, 4 or
						// 6, leaves 14, 10 or 8 characters, so every two-character substring stays
						// in range.
						for(int i=0; i<code.length(); i+= charc){
							code_inv = code.substring(i, i + charc) + code_inv;
						}
					}
				}
				
				// Beeps, then interprets. The normalised code is the main code, and the reversed
				// form is the alternative code for the site lookup; it stays empty unless the 08
				// prefix applied.
				getApp().SonidoBeep();
				InterpretarCodigoBarras(code.trim(), code_inv);
			}catch(Exception e){
				getApp().Log().LogError("Error MainActivity.onRfidRead.", e);
			}
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The application object is cached before super.onCreate, and every later step reads
            // it through _app.
            _app = (CleanTECApp) this.getApplication();
            super.onCreate(savedInstanceState);
            // Android requires requestWindowFeature to be called before setContentView; the custom
            // title layout is attached right after the content view below.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            Intent mIntent = getIntent();
            int intentFlags = mIntent.getFlags();
            // A launch that only brought an existing task to the front finishes this new instance
            // at once and skips all of the setup.
            if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { finish(); return; }
            getApp().Set_MainActInit(true);
            // Portrait is locked unless the device is a fingerprint tablet or an EsTabletZk
            // tablet, or the rotate-screen parameter is on.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerEncendidaPantalla)) {
                getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
            }

            boolean mostrarSplash = false;
            // The assignment inside the test loads the splash length. The parameter defaults to 0,
            // so the splash shows on every fresh start unless the value is negative, and never
            // when saved state is being restored.
            if (savedInstanceState == null && (_SplashDurac = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_ImgSplash_Duracion, 0)) >= 0) {
                mostrarSplash = true;
                MostrarSplash();
            }
            // Tablets always get the grid layout; other devices can get the list layout by
            // parameter. Every view lookup below is null-checked, so either layout can leave views
            // out.
            if (getApp().EsTabletHuellas() || getApp().EsTabletZk()) setContentView(R.layout.activity_main6);
            else {
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotonesInicio_EnLista)) setContentView(R.layout.activity_main6_lista);
                else setContentView(R.layout.activity_main6);
            }
            this.getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);

            // Runs before IniciarAplicacion. The permission requests are asynchronous, so start-up
            // carries on without waiting for the user's answers.
            ComprobarSolicitarPermisos();

            _app.IniciarAplicacion();
            // Must run before the buttons are built, because it loads _EscBot, _BotFontSize,
            // _crear_servc, _no_ocultar_app and the other flags that the button setup below reads.
            // The true argument also lets a change in the clock-in lock redraw the buttons.
            ParametrosCleanTEC(true);

            TextView lbAppVersion = findViewById(R.id.lbAppVersion);
            // Fingerprint tablets get larger text; the same 16 sp conversion is used for the other
            // labels further down.
            if (_app.EsTabletHuellas()) lbAppVersion.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
            lbAppVersion.setText(String.valueOf(" v." + _app.VersionNameAplicacion()));
            lbAppVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The window title shows the fixed app name followed by the version name.
            this.setTitle("CheckingPlan" + " (v." + _app.VersionNameAplicacion() + ")");
            String Tx_NumTelefono = getApp().dbFunc().ValorParametro(SqlKeys.Term_NumTelefono);
            // If reading the IMEI fails, the error is logged and _imei stays empty, so the label
            // shows an empty IMEI.
            try { _imei = getApp().ImeiTerminal(); }
            catch (Exception ex) { getApp().Log().LogError("Error MainActivitiy.ImeiTerminal.", ex); }
            TextView txImei = findViewById(R.id.lbImei);
            TextView textCodbar = findViewById(R.id.txCodbar);
            if (_app.EsTabletHuellas()) {
                txImei.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
            }
            // Label format is "IMEI: <imei> (*)", with " [<phone>]" inserted before the marker
            // when a phone number is configured. MensajeWebService and ParametrosCleanTEC rewrite
            // this label later without the marker.
            txImei.setText(Tx_NumTelefono.equals("") ? String.valueOf("IMEI: " + _imei + " (*)")  : String.valueOf("IMEI: " + _imei + " [" + Tx_NumTelefono + "] (*)"));
            // A single detector is shared by the IMEI label and the transactions label; both read
            // only its double-tap signal.
            _gestureDoubleTap = new GestureDoubleTap(); _gestureDetector = new GestureDetector(this, _gestureDoubleTap, null, true);
            txImei.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A double tap arms the settings shortcut only if the logo was clicked no more
                    // than 1501 ms before; otherwise the stamp is reset to -1.
                    if(_gestureDetector.onTouchEvent(event)) { _tClickLbImei = SystemClock.elapsedRealtime(); if(SystemClock.elapsedRealtime() - _tClickLogo > 1500 + 1) _tClickLbImei = -1; }
                    return true;
                }
            });
            txImei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_txtBugs != null) _txtBugs.setText("ERROR ACRA");
                }
            });
            // A base64 header image from parameters takes priority. Only when none loads is the
            // named logo used, and CargarLogoApp(true) does nothing if no name is configured.
            if (!CargarLogoApp(getApp().dbFunc().ValorParametroXml(SqlKeys.wsad_cabecera_imagen))) {
                _logoApp = getApp().dbFunc().ValorParametro(SqlKeys.wsad_logo_imagen);
                if (!_logoApp.equals("")) CargarLogoApp(true);
            }
            ImageView imM = (ImageView) this.getWindow().findViewById(R.id.imgLogo);
            if (imM != null) imM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden settings gesture: click the logo, double-tap the IMEI label, then
                    // click the logo again. Example: logo at 0 ms (not armed yet, so it returns),
                    // double tap at 1000 ms (arms, since 1000 ≤ 1501), logo at 2000 ms, and
                    // ComprobarAbrirAjustes sees 1000 ms ≤ 1500 and opens the settings.
                    _tClickLogo = SystemClock.elapsedRealtime();
                    if (_tClickLbImei <= 0) return;
                    ComprobarAbrirAjustes();
                }
            });
            TextView lbHoraLoc = findViewById(R.id.lbHoraLoc);
            if (lbHoraLoc != null) {
                if (_app.EsTabletHuellas()) lbHoraLoc.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                Date ahora = new Date(); final SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // The local-time label is filled in but kept hidden.
                lbHoraLoc.setVisibility(View.GONE);
                lbHoraLoc.setText(getResources().getString(R.string.lb_hora_loc) + fecha.format(ahora));
            }
            Button btCerrar = (Button) findViewById(R.id.btCerrar);
            if (btCerrar != null) {
                // Styling pattern used by every start button: fingerprint tablets get 18 sp text
                // and 1.5× height. Other devices get the configured height scale when it is not 0
                // or 1, and the configured font size, except on the two tablet types.
                if (_app.EsTabletHuellas()) {btCerrar.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCerrar, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCerrar, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btCerrar.setTextSize(this._BotFontSize);
                // OpcionInicio_Habilitada hides a button whose start option is switched off;
                // within each block it runs after the other rules, so it has the last word there.
                if(!getApp().dbFunc().OpcionInicio_Habilitada("Cerrar")) btCerrar.setVisibility(View.GONE);
                btCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true asks for confirmation first when web-service transactions are still
                        // queued.
                        CerrarAplicacion(true);
                    }
                });
            }
            Button btOcultar = (Button) findViewById(R.id.btOcultar);
            if (btOcultar != null) {
                if (_app.EsTabletHuellas()) {btOcultar.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btOcultar, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btOcultar, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btOcultar.setTextSize(this._BotFontSize);
                // Hidden when the stored flag says so, otherwise when the parameter does; either
                // one is enough.
                if (_no_ocultar_app) btOcultar.setVisibility(View.GONE);
                else if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_OcultApp)) btOcultar.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("Ocultar")) btOcultar.setVisibility(View.GONE);
                btOcultar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stamp lets onResume recognise a quick return. _enSegundoPlano stays
                        // false, so hiding the app never leads to a new login.
                        _tmSegundoPlano = SystemClock.elapsedRealtime();
                        moveTaskToBack(true);
                    }
                });
            }
            // Zone prefix that MostrarParteServicio uses to route pest-control parts.
            _CodigoZonaPlagas = getApp().dbFunc().ValorParametro("wsad_skpl_codigozonaplagas");
            // From Android 14, a receiver registered at runtime must state whether it is exported;
            // here every receiver passes RECEIVER_EXPORTED. Both branches register the same
            // receivers for the same actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.msg_webservice"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverUpdateApk, new IntentFilter("syrador.ad.cleantec.msg_update_apk"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverUpdateDisp, new IntentFilter("syrador.ad.cleantec.msg_update_disp"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverTransPend, new IntentFilter("syrador.ad.cleantec.update_ws_pendientes"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverTagNfc, new IntentFilter("syrador.ad.cleantec.nfc_readed"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverServPend, new IntentFilter("syrador.ad.cleantec.cuenta_serv_pendientes"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverServCompld, new IntentFilter("syrador.ad.cleantec.cuenta_serv_completados"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverPartesServPend, new IntentFilter("syrador.ad.cleantec.cuenta_partesserv_pendientes"), Context.RECEIVER_EXPORTED);
                registerReceiver(bcReceiverPartesServCompld, new IntentFilter("syrador.ad.cleantec.cuenta_partesserv_completados"), Context.RECEIVER_EXPORTED);
                // The fingerprint clock-in receiver is registered only when one of the three
                // clock-in modes is on, which is one reason Destruir_BroadcastReceiver guards each
                // unregister on its own.
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleadoKiosko) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeFijo)) {
                    registerReceiver(bcReceiverFichajeHuella, new IntentFilter("syrador.ad.cleantec.msg_fichaje_huellas"), Context.RECEIVER_EXPORTED);
                }
            } else {
                registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.msg_webservice"));
                registerReceiver(bcReceiverUpdateApk, new IntentFilter("syrador.ad.cleantec.msg_update_apk"));
                registerReceiver(bcReceiverUpdateDisp, new IntentFilter("syrador.ad.cleantec.msg_update_disp"));
                registerReceiver(bcReceiverTransPend, new IntentFilter("syrador.ad.cleantec.update_ws_pendientes"));
                registerReceiver(bcReceiverTagNfc, new IntentFilter("syrador.ad.cleantec.nfc_readed"));
                registerReceiver(bcReceiverServPend, new IntentFilter("syrador.ad.cleantec.cuenta_serv_pendientes"));
                registerReceiver(bcReceiverServCompld, new IntentFilter("syrador.ad.cleantec.cuenta_serv_completados"));
                registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"));
                registerReceiver(bcReceiverPartesServPend, new IntentFilter("syrador.ad.cleantec.cuenta_partesserv_pendientes"));
                registerReceiver(bcReceiverPartesServCompld, new IntentFilter("syrador.ad.cleantec.cuenta_partesserv_completados"));
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleadoKiosko) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeFijo)) {
                    registerReceiver(bcReceiverFichajeHuella, new IntentFilter("syrador.ad.cleantec.msg_fichaje_huellas"));
                }
            }

            // Restores a visit that is still open in the app object, so that GuardarServicio can
            // record its exit.
            if (getApp().get_ObjetoServicio() != null) objServ = getApp().get_ObjetoServicio();

            Intent intent = this.getIntent();
            // Handles an NFC intent that launched the activity, through the same checks as
            // onNewIntent.
            this.resolveIntent(intent);

            try {
                Double latitud = Double.valueOf(getApp().GpsLatitud()) + 0.0d;
            }
            catch (Exception ex) { getApp().Log().LogError("Error Pruebas GpsLatitud.", ex); }

            Button btConfig = (Button) findViewById(R.id.btConfig);
            if (btConfig != null) {
                if (_app.EsTabletHuellas()) {btConfig.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btConfig, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btConfig, _EscBot);
                if (this._BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btConfig.setTextSize(this._BotFontSize);
                // Hidden by either the no-settings parameter or the settings start option.
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_Ajustes)) btConfig.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("Ajustes")) btConfig.setVisibility(View.GONE);
                btConfig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { MostrarAjustes(); }
                });
            }
            Button btQrConfig = (Button) findViewById(R.id.btQrConfig);
            if (btQrConfig != null) {
                if (_app.EsTabletHuellas()) {btQrConfig.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btQrConfig, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btQrConfig, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btQrConfig.setTextSize(this._BotFontSize);
                // The QR setup button only shows while no web-service URL is set.
                // LeerCodigoBarras(0) keeps ZXing's default request code, so the result reaches
                // the IntentIntegrator.REQUEST_CODE branch, which passes it to ProcesarQrConfig.
                if(!this.getApp().wsUrl().equals("")) btQrConfig.setVisibility(View.GONE);
                btQrConfig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { LeerCodigoBarras(0); }
                });
            }
            Button btCompletarServicio = (Button) findViewById(R.id.btCompletarServicio);
            if (btCompletarServicio != null) {
                if (_app.EsTabletHuellas()) {btCompletarServicio.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCompletarServicio, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCompletarServicio, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btCompletarServicio.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ServiciosPendientes")) btCompletarServicio.setVisibility(View.GONE);
                btCompletarServicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DBVersion() > 0 means a database is loaded; without one the tap does
                        // nothing. Most buttons below use the same guard.
                        if( _app.DBVersion() > 0 ) MostrarLServiciosPendientes();
                    }
                });
                // Applies the pending-services visibility rules after the generic styling and
                // start-option checks.
                ComprobarBotonServPendientes();
            }
            Button btLPartesServiciosPendientes = (Button) findViewById(R.id.btLPartesServiciosPendientes);
            if (btLPartesServiciosPendientes != null) {
                if (_app.EsTabletHuellas()) {btLPartesServiciosPendientes.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLPartesServiciosPendientes, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLPartesServiciosPendientes, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLPartesServiciosPendientes.setTextSize(this._BotFontSize);
                String TextoBoton = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonPartesServiciosPendientes);
                // Uses the configured caption when there is one, otherwise the default string;
                // CuentaPartesServiciosPendientes appends the count later.
                if (!TextoBoton.equals("")) btLPartesServiciosPendientes.setText(TextoBoton); else btLPartesServiciosPendientes.setText(getResources().getString(R.string.lb_lista_partes_servicios_pendientes));
                if(!getApp().dbFunc().OpcionInicio_Habilitada("PartesServiciosPendientes")) btLPartesServiciosPendientes.setVisibility(View.GONE);
                btLPartesServiciosPendientes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLPartesServiciosPendientes();
                    }
                });
                ComprobarBotonPartesServPendientes();
            }
            Button btListaPartesServicios = (Button) findViewById(R.id.btListaPartesServicios);
            if (btListaPartesServicios != null) {
                if (_app.EsTabletHuellas()) {btListaPartesServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btListaPartesServicios, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btListaPartesServicios, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btListaPartesServicios.setTextSize(this._BotFontSize);
                String TextoBoton = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonListaPartesServicios);
                if (!TextoBoton.equals("")) btListaPartesServicios.setText(TextoBoton); else btListaPartesServicios.setText(getResources().getString(R.string.lb_lista_partesservicios));
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ListaPartesServicios")) btListaPartesServicios.setVisibility(View.GONE);
                btListaPartesServicios.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLPartesServicios();
                    }
                });
                ComprobarBotonListaPartesServ();
            }
            Button btCargaDescarga = (Button) findViewById(R.id.btCargaDescarga);
            if (btCargaDescarga != null) {
                if (_app.EsTabletHuellas()) {btCargaDescarga.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCargaDescarga, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCargaDescarga, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btCargaDescarga.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("CargarDescargar")) btCargaDescarga.setVisibility(View.GONE);
                btCargaDescarga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarCargaDescarga();
                    }
                });
                ComprobarBotonCargaDescarga();
            }
            Button btListaCargasDescargas = (Button) findViewById(R.id.btListaCargasDescargas);
            if (btListaCargasDescargas != null) {
                if (_app.EsTabletHuellas()) {btListaCargasDescargas.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btListaCargasDescargas, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btListaCargasDescargas, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btListaCargasDescargas.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ListaCargasDescargas")) btListaCargasDescargas.setVisibility(View.GONE);
                btListaCargasDescargas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLCargasDescargas();
                    }
                });
                ComprobarBotonListaCargasDescargas();
            }
            Button btLServiciosCompletados = (Button) findViewById(R.id.btLServiciosCompletados);
            if (btLServiciosCompletados != null) {
                if (_app.EsTabletHuellas()) {btLServiciosCompletados.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLServiciosCompletados, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLServiciosCompletados, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLServiciosCompletados.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ListaServiciosCompletados")) btLServiciosCompletados.setVisibility(View.GONE);
                btLServiciosCompletados.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLServiciosCompletados();
                    }
                });
                ComprobarBotonLServCompl();
            }
            Button btLPartesFichajes = (Button) findViewById(R.id.btLPartesFichajes);
            if (btLPartesFichajes != null) {
                if (_app.EsTabletHuellas()) {btLPartesFichajes.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLPartesFichajes, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLPartesFichajes, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLPartesFichajes.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ListaPartesTrabajo")) btLPartesFichajes.setVisibility(View.GONE);
                btLPartesFichajes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLPartesFichajes();
                    }
                });
                ComprobarBotonLFichajes();
            }
            Button btLHistFichj = (Button) findViewById(R.id.btLHistFichj);
            if (btLHistFichj != null) {
                if (_app.EsTabletHuellas()) {btLHistFichj.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLHistFichj, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLHistFichj, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLHistFichj.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("HistoricoFichajes")) btLHistFichj.setVisibility(View.GONE);
                btLHistFichj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarHistPartesFichajes();
                    }
                });
                ComprobarBotonHistFichajes();
            }
            Button btRevisarFicajes = (Button) findViewById(R.id.btRevisarFicajes);
            if (btRevisarFicajes != null) {
                if (_app.EsTabletHuellas()) {btRevisarFicajes.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btRevisarFicajes, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btRevisarFicajes, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btRevisarFicajes.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("RevisionFichajes")) btRevisarFicajes.setVisibility(View.GONE);
                btRevisarFicajes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarRevisionFichajes();
                    }
                });
                ComprobarBotonRevisarFichajes();
            }
            Button btLPlanos = (Button) findViewById(R.id.btLPlanos);
            if (btLPlanos != null) {
                if (_app.EsTabletHuellas()) {btLPlanos.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLPlanos, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLPlanos, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLPlanos.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("Planos")) btLPlanos.setVisibility(View.GONE);
                btLPlanos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarPlanos();
                    }
                });
                ComprobarBotonPlanos();
            }
            Button btSelRecorrido = (Button) findViewById(R.id.btSelRecorrido);
            if (btSelRecorrido != null) {
                if (_app.EsTabletHuellas()) {btSelRecorrido.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btSelRecorrido, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btSelRecorrido, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btSelRecorrido.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("SeleccionarRecorrido")) btSelRecorrido.setVisibility(View.GONE);
                btSelRecorrido.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarRecorridos();
                    }
                });
                ComprobarBotonRecorridos();
            }
            Button btFinalizarServicios = (Button) findViewById(R.id.btFinalizarServicios);
            if (btFinalizarServicios != null) {
                if (_app.EsTabletHuellas()) {btFinalizarServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFinalizarServicios, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFinalizarServicios, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btFinalizarServicios.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FinalizarServicios")) btFinalizarServicios.setVisibility(View.GONE);
                btFinalizarServicios.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarFinalizarServicios();
                    }
                });
                ComprobarBotonFinServc();
            }
            Button btAsignarServicios = (Button) findViewById(R.id.btAsignarServicios);
            if (btAsignarServicios != null) {
                if (_app.EsTabletHuellas()) {btAsignarServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAsignarServicios, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAsignarServicios, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btAsignarServicios.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("AsignarServicios")) btAsignarServicios.setVisibility(View.GONE);
                btAsignarServicios.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarAsignarServicios();
                    }
                });
                ComprobarBotonAsignServc();
            }
            Button btAsignServcEmpld = (Button) findViewById(R.id.btAsignServcEmpld);
            if (btAsignServcEmpld != null) {
                if (_app.EsTabletHuellas()) {btAsignServcEmpld.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAsignServcEmpld, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAsignServcEmpld, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btAsignServcEmpld.setTextSize(this._BotFontSize);
                btAsignServcEmpld.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarFiltroAsignServcEmpld();
                    }
                });
                ComprobarBotonAsignEmpldServc();
            }
            Button btAsocTagEmpld = (Button) findViewById(R.id.btAsocTagEmpld);
            if (btAsocTagEmpld != null) {
                if (_app.EsTabletHuellas()) {btAsocTagEmpld.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAsocTagEmpld, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAsocTagEmpld, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btAsocTagEmpld.setTextSize(this._BotFontSize);
                btAsocTagEmpld.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLEmpleados_AsignarTag();
                    }
                });
                ComprobarBotonbtAsocTagEmpld();
            }
            Button btEntregaProductos = (Button) findViewById(R.id.btEntregaProductos);
            if (btEntregaProductos != null) {
                if (_app.EsTabletHuellas()) {btEntregaProductos.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btEntregaProductos, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btEntregaProductos, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btEntregaProductos.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("EntregarProductos")) btEntregaProductos.setVisibility(View.GONE);
                btEntregaProductos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarEntregaProductos();
                    }
                });
                ComprobarBotonEntregaProductos();
            }

            Button btCerrarIncd = (Button) findViewById(R.id.btCerrarIncd);
            if (btCerrarIncd != null) {
                if (_app.EsTabletHuellas()) {btCerrarIncd.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCerrarIncd, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCerrarIncd, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btCerrarIncd.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("CerrarIncidencias")) btCerrarIncd.setVisibility(View.GONE);
                btCerrarIncd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLSeguimientoIncidencias();
                    }
                });
                ComprobarBotonCerrarIncd();
            }
            Button btRegistrarHuellas = (Button) findViewById(R.id.btRegistrarHuellas);
            if (btRegistrarHuellas != null) {
                if (_app.EsTabletHuellas()) {btRegistrarHuellas.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btRegistrarHuellas, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btRegistrarHuellas, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btRegistrarHuellas.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("RegistrarHuellas")) btRegistrarHuellas.setVisibility(View.GONE);
                btRegistrarHuellas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarRegistrarHuellas();
                    }
                });
                ComprobarBotonRegistrarHuellas();
            }

            Button btLeerHuella = (Button) findViewById(R.id.btLeerHuella);
            if (btLeerHuella != null) {
                if (_app.EsTabletHuellas()) {btLeerHuella.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLeerHuella, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLeerHuella, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLeerHuella.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FichajeHuella")) btLeerHuella.setVisibility(View.GONE);
                btLeerHuella.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarFichajeHuella();
                    }
                });
            }
            Button btLeerCodigoBarras = (Button) findViewById(R.id.btLeerCodigoBarras);
            if (btLeerCodigoBarras != null) {
                if (_app.EsTabletHuellas()) {btLeerCodigoBarras.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLeerCodigoBarras, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLeerCodigoBarras, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLeerCodigoBarras.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("LeerCodigoBarras")) btLeerCodigoBarras.setVisibility(View.GONE);
                // With the barcode-site parameter off, the button is hidden and gets no listener.
                // With it on, a device set to use the vision scanner launches that scanner app by
                // package name; any other device uses ZXing with rqCode_CodigoBarras.
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) {
                    btLeerCodigoBarras.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( getApp().usarVision()) {
                                // Clearing the flags and setting Vision true and ZXing false
                                // selects the scanner mode; the code comes back in the scanner's
                                // "barcode" extra.
                                PackageManager manager = getPackageManager(); Intent i = manager.getLaunchIntentForPackage("es.syrador.vbarcodescanner"); i.setFlags(0); // Clear all flags
                                i.putExtra("Vision", true); i.putExtra("ZXing", false);
                                startActivityForResult(i, rqCode_VBarScan_Sitio);
                            } else LeerCodigoBarras(rqCode_CodigoBarras);
                        }
                    });
                } else btLeerCodigoBarras.setVisibility(View.GONE);
            }
            Button btAceptLegal = (Button) findViewById(R.id.btAceptLegal);
            if (btAceptLegal != null) {
                if (_app.EsTabletHuellas()) {btAceptLegal.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAceptLegal, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAceptLegal, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btAceptLegal.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("AceptacionLegal")) btAceptLegal.setVisibility(View.GONE);
                String TxtLegal = getApp().dbFunc().ValorParametroXml(SqlKeys.term_texto_aceptacion_legal);
                // Without legal text, the button is hidden and gets no listener.
                if(!TxtLegal.equals("")) btAceptLegal.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { MostrarAceptacionLegal(); } });
                else btAceptLegal.setVisibility(View.GONE);
            }
            Button btFicherosEmpld = (Button) findViewById(R.id.btFicherosEmpld);
            if (btFicherosEmpld != null) {
                if (_app.EsTabletHuellas()) {btFicherosEmpld.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFicherosEmpld, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFicherosEmpld, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btFicherosEmpld.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FicherosEmpleados")) btFicherosEmpld.setVisibility(View.GONE);
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
                    // The employee-files screen opens only when an employee code is loaded.
                    btFicherosEmpld.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0) MostrarFicherosEmpleado(); } });
                } else btFicherosEmpld.setVisibility(View.GONE);
            }

            Button btFichajeEmpleado = (Button) findViewById(R.id.btFichajeEmpleado);
            if (btFichajeEmpleado != null) {
                if (_app.EsTabletHuellas()) {btFichajeEmpleado.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFichajeEmpleado, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFichajeEmpleado, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btFichajeEmpleado.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FichajeEmpleado")) btFichajeEmpleado.setVisibility(View.GONE);
                // Clock-in needs both a loaded database and a web-service URL.
                btFichajeEmpleado.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 && !getApp().wsUrl().equals("")) MostrarFichajeEmpleado(); } });
            }

            Button btFichajeIdentif = (Button) findViewById(R.id.btFichajeIdentif);
            if (btFichajeIdentif != null) {
                if (_app.EsTabletHuellas()) {btFichajeIdentif.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFichajeIdentif, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFichajeIdentif, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btFichajeIdentif.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FichajeIdentificar")) btFichajeIdentif.setVisibility(View.GONE);
                // Opens the same clock-in screen in identify mode.
                btFichajeIdentif.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 && !getApp().wsUrl().equals("")) MostrarFichajeEmpleado(true); } });
            }
            // Called outside the null check, because the method does its own null check.
            ComprobarBotonFichajeIdetif();

            Button btParteTrabajo = (Button) findViewById(R.id.btParteTrabajo);
            if (btParteTrabajo != null) {
                if (_app.EsTabletHuellas()) {btParteTrabajo.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btParteTrabajo, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btParteTrabajo, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btParteTrabajo.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("PartesTrabajo")) btParteTrabajo.setVisibility(View.GONE);
                btParteTrabajo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 && !getApp().wsUrl().equals("")) MostrarParteTrabajo(); } });
            }
            ComprobarBotonFichaje();

            Button btUpdateApk = (Button) findViewById(R.id.btUpdateApk);
            if (btUpdateApk != null) {
                if (_app.EsTabletHuellas()) {btUpdateApk.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btUpdateApk, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btUpdateApk, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btUpdateApk.setTextSize(this._BotFontSize);
                // Stays hidden until an update broadcast names a file.
                btUpdateApk.setVisibility(View.GONE);
                btUpdateApk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_fl_apk.equals("")) return;
                        if (!_fl_apk.endsWith(".apk")) return;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                File currentFile = new File(getApplicationContext().getFilesDir(), "");
                                File updateFile = new File(currentFile, _fl_apk);
                                // setReadable(true, false) makes the file readable by every user,
                                // not only the owner.
                                updateFile.setReadable(true, false);
                                // The authority string must match a provider declared in the app's
                                // manifest, or getUriForFile throws and the error is logged.
                                Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", updateFile);
                                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                intent.setData(apkUri);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } else {
                                String rutaFichero = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + _fl_apk;
                                Intent mint = new Intent(Intent.ACTION_VIEW); mint.setDataAndType(Uri.fromFile(new File(rutaFichero)), "application/vnd.android.package-archive");
                                startActivity(mint);
                            }
                        } catch (Exception ex) { getApp().Log().LogError("Error btUpdateApk.onClick.", ex); }
                    }
                });
            }
            Button btTransmitir = (Button) findViewById(R.id.btTransmitir);
            if (btTransmitir != null) {
                if (_app.EsTabletHuellas()) {btTransmitir.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btTransmitir, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btTransmitir, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btTransmitir.setTextSize(this._BotFontSize);
                // Asks the sending component to transmit the queued web-service records.
                btTransmitir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 ) getApp().envWs().Thread_TransmitirPendiente(); } });
            }

            Button btActCache = (Button) findViewById(R.id.btActCache);
            if (btActCache != null) {
                if (_app.EsTabletHuellas()) {btActCache.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btActCache, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btActCache, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btActCache.setTextSize(this._BotFontSize);
                btActCache.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refresh order: terminal parameters, cached data, cached files (only when
                        // a pest zone prefix is configured), and finally an IMEI check whose reply
                        // comes back through the web-service broadcast.
                        getApp().wsCl().ParametrosTerminal();
                        getApp().ActualizarDatosCache();
                        if(getApp().dbFunc().ValorParametro("wsad_skpl_codigozonaplagas").length() > 0) {
                            getApp().ActualizarDatosCacheFicheros();
                        }
                        getApp().wsCl().ImeiValido();
                    }
                });
            }

            try {
                // Detects NFC hardware; ParametrosCleanTEC repeats this check every time it runs.
                PackageManager pm = getApplicationContext().getPackageManager(); if ( pm.hasSystemFeature(PackageManager.FEATURE_NFC) ) _soporta_nfc = true;
            } catch (Exception ex) {
                getApp().Log().LogError("Error MainActivity.SoporteNfc.", ex);
            }
            Button btAltaServicio = (Button) findViewById(R.id.btAltaServicio);
            if (btAltaServicio != null) {
                if (_app.EsTabletHuellas()) {btAltaServicio.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAltaServicio, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAltaServicio, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btAltaServicio.setTextSize(this._BotFontSize);
                // Hidden when tags can register services (NFC present and enabled) and the hide
                // parameter is on; also when NFC is unusable but the barcode-site button takes its
                // place; also when services cannot be created at all.
                if (_no_alta_serv && _soporta_nfc && !_disable_nfc) btAltaServicio.setVisibility(View.GONE);
                else if (_no_alta_serv && (!_soporta_nfc || _disable_nfc) && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) btAltaServicio.setVisibility(View.GONE);
                else if (!_crear_servc) btAltaServicio.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("RegistrarServicio")) btAltaServicio.setVisibility(View.GONE);
                String textoBoton = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonAltServc);
                if (!textoBoton.equals("")) btAltaServicio.setText(textoBoton); else btAltaServicio.setText(getResources().getString(R.string.lb_alta_servicio));
                btAltaServicio.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    // Needs a database and a web-service URL. In NFC debug mode, a fixed tag code
                    // and the current time are passed so the tag path can be tried without a tag.
                    if(getApp().DBVersion() <= 0 || getApp().wsUrl().equals("")) return; if(_dbg_nfc) MostrarAltaServicio(-1, "04CC491A9B2980", SystemClock.elapsedRealtime()); else MostrarAltaServicio();
                } });
            }
            Button btListaServicios = (Button) findViewById(R.id.btListaServicios);
            if (btListaServicios != null) {
                if (_app.EsTabletHuellas()) {btListaServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btListaServicios, 1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btListaServicios, _EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btListaServicios.setTextSize(this._BotFontSize);
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_ListServ)) btListaServicios.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ListaServicios")) btListaServicios.setVisibility(View.GONE);
                String textoBoton = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonListServc);
                if (!textoBoton.equals("")) btListaServicios.setText(textoBoton); else btListaServicios.setText(getResources().getString(R.string.lb_lista_servicios));
                btListaServicios.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(getApp().DBVersion() <= 0 || getApp().wsUrl().equals("")) return; MostrarLTareas(); } });
                getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModServicios);
            }

            if (textCodbar != null) textCodbar.setVisibility(View.GONE);
            // Initial counts; each one is read from the queue or the database because no value is
            // passed.
            MostrarTransPendientes();
            CuentaServiciosPendientes();
            CuentaServiciosCompletados();
            CuentaPartesServiciosPendientes();
            // Registers the in-app NFC listener; onDestroy removes it again.
            _app.addNfcLeidoListener(nfcListener);
            boolean fichajeHuellas = false; boolean fichajeEmpleado = false; Bundle extras = this.getIntent().getExtras(); boolean _pedirLogin = false;
            if( extras != null ) {
                if (extras.containsKey("FichajeHuellas")) {
                    fichajeHuellas = extras.getBoolean("FichajeHuellas", false);
                    // A fingerprint clock-in launch can carry an error text, which is logged
                    // before the screen reopens.
                    if (extras.containsKey("ErrorFichajeHuellas")) getApp().Log().LogError("ActivityFichajeHuella.ErrorFichajeHuellas: " + extras.getString("ErrorFichajeHuellas"),null);
                } else if (extras.containsKey("FichajeEmpleado")) fichajeEmpleado = extras.getBoolean("FichajeEmpleado", false);
            }

            // Login decision when the activity was not started for clock-in. Login is required if
            // the identify or login-required parameter is on; otherwise it depends on the stored
            // passwords. A password that decrypts to text, or fails to decrypt, gives true. One
            // that decrypts to empty with a hash present gives false. No password but a hash gives
            // true. Neither gives false.
            if(!fichajeHuellas && !fichajeEmpleado) {
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) || getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) _pedirLogin = true;
                else {
                    String Pass = getApp().dbFunc().ValorParametro(SqlKeys.Term_Password);
                    String PassHash = getApp().dbFunc().ValorParametro(SqlKeys.Term_PasswordHash);
                    if(!Pass.equals("")) { try { Pass = new TrippleDes().decrypt(Pass); } catch(Exception ex) { }; if(Pass.equals("") && !PassHash.equals("")) _pedirLogin = false; else _pedirLogin = true; }
                    else _pedirLogin = PassHash.equals("") ? false : true;
                }
            }
            // With no clock-in start and no login, the screen recorded in the last_activity
            // preference is reopened. Every branch waits for the splash to close when one is
            // shown.
            if(!fichajeHuellas && !fichajeEmpleado && !_pedirLogin) {
                String last_activity = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_activity", "");
                if (last_activity.equals("ActivityAjustes")) {
                    // Example: a 3 s splash closes at 3000 ms and the reopen runs at 3300 ms; with
                    // the default 5 s splash it runs at 5100 ms. The same delay formula is
                    // repeated in every delayed branch below.
                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarAjustes();
                            }
                        }, Splash_delay);
                    } else {
                        MostrarAjustes();
                    }
                } else if (last_activity.equals("ActivityConfiguracion")) {
                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarConfiguracion();
                            }
                        }, Splash_delay);
                    } else {
                        MostrarConfiguracion();
                    }
                } else if (last_activity.equals("FichajeEmpleadoActivity")) {
                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarFichajeEmpleado();
                            }
                        }, Splash_delay);
                    } else {
                        MostrarFichajeEmpleado();
                    }
                } else if (last_activity.equals("FichajeEmpleadoActivity_Identif")) {
                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarFichajeEmpleado(true);
                            }
                        }, Splash_delay);
                    } else {
                        MostrarFichajeEmpleado(true);
                    }
                } else if (last_activity.equals("ActivityRegistrarHuellas")) {
                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarRegistrarHuellas();
                            }
                        }, Splash_delay);
                    } else {
                        MostrarRegistrarHuellas();
                    }
                } else if (last_activity.equals("ActivityFichajeHuella")) {
                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarFichajeHuella(true);
                            }
                        }, Splash_delay);
                    } else {
                        MostrarFichajeHuella(true);
                    }
                } else if (last_activity.equals("ServicioModActivity")) {
                    // A file shared into the app by ACTION_SEND is handed to the new-service form;
                    // the field keeps it for the delayed runnable.
                    _flShare = null;

                    Intent intentSend = getIntent(); if (intentSend != null) {
                        String action = intentSend.getAction(); String type = intentSend.getType();
                        if (Intent.ACTION_SEND.equals(action) && type != null) {
                            _flShare = (Uri) intentSend.getParcelableExtra(Intent.EXTRA_STREAM);
                        }
                    }

                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarAltaServicio(-1, "", 0L, _flShare);
                            }
                        }, Splash_delay);
                    } else {
                        MostrarAltaServicio(-1, "", 0L, _flShare);
                    }
                } else if (last_activity.equals("ActivityEntregaProductos")) {
                    if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MostrarEntregaProductos();
                            }
                        }, Splash_delay);
                    } else {
                        MostrarEntregaProductos();
                    }
                }
            }

            final TextView txtWs = findViewById(R.id.txtWs);
            final LinearLayout lyLSCompFinServ = findViewById(R.id.lyLSCompFinServ);
            final LinearLayout lyLFichComplServ = findViewById(R.id.lyLFichComplServ);
            // A double tap on the transactions label shows the current Wi-Fi SSID in a toast.
            if (txtWs != null) txtWs.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) { if(_gestureDetector.onTouchEvent(event)) getApp().myToast("Wifi SSID: " + getApp().getCurrentWifiSsid()); return true; } });
            if (_app.EsTabletHuellas()) {
                if (txtWs != null) txtWs.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                TextView txCodbarT = (TextView) findViewById(R.id.txCodbar);
                if (txCodbarT != null) txCodbarT.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                TextView txGPS = (TextView) findViewById(R.id.txGps);
                if (txGPS != null) txGPS.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                if (lyLFichComplServ != null) ModifyHeight(lyLFichComplServ, 1.5);
                if (lyLSCompFinServ != null) ModifyHeight(lyLSCompFinServ, 1.5);
            }
            else if (_EscBot > 0 && _EscBot != 1) {
                if (lyLFichComplServ != null) ModifyHeight(lyLFichComplServ, _EscBot);
                if (lyLSCompFinServ != null) ModifyHeight(lyLSCompFinServ, _EscBot);
            }
            if (txtWs != null) txtWs.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ClickPruebas(); }});
            // Hides the GPS line when the parameter asks for it; PosicionActualizada applies the
            // same rule on every refresh.
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps)) { TextView txGps = findViewById(R.id.txGps); if (txGps != null) txGps.setVisibility(View.GONE); }

            // Clears leftover temporary files on every creation.
            BorrarCache();
            // Start-up routing: a fingerprint or employee clock-in launch opens that screen.
            // Otherwise a fresh start asks for login when required, and without login it may show
            // the legal acceptance or the route list.
            if(fichajeHuellas) {
                if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MostrarFichajeHuella(true);
                        }
                    }, Splash_delay);
                } else {
                    MostrarFichajeHuella(true);
                }
            } else if(fichajeEmpleado) {
                if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MostrarFichajeEmpleado();
                        }
                    }, Splash_delay);
                } else {
                    MostrarFichajeEmpleado();
                }
            } else if(_pedirLogin) {
                if (savedInstanceState == null) {
                    if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                        // A recreation within 1000 ms of a rotation, stamped in
                        // onConfigurationChanged, skips the login, so turning the device does not
                        // ask for it again.
                        if(getApp().get_UltRotarPantalla() > 0 && SystemClock.elapsedRealtime() - getApp().get_UltRotarPantalla() < 1000) _pedirLogin = false;
                        if(_pedirLogin) { if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PedirLogin();
                                }
                            }, Splash_delay);
                        } else { PedirLogin(); } }
                    } else {
                        if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PedirLogin();
                                }
                            }, Splash_delay);
                        } else { PedirLogin(); }
                    }
                } else {
                    // A restored instance asks for no login; it only redraws the logged-in
                    // employee's name and the route filter.
                    TextView lbEmpleado = findViewById(R.id.lbEmpleado);
                    if(getApp().dbFunc().codEmpleado_Login() > 0 && lbEmpleado != null) {
                        lbEmpleado.setVisibility(View.VISIBLE);
                        lbEmpleado.setText(getApp().dbFunc().texto_Empleado(getApp().dbFunc().codEmpleado_Login()));
                    }
                    ComprobarFiltroRecorrido();
                }
            } else {
                if (savedInstanceState == null) {
                    boolean mostado = false;
                    // On a fresh start, legal acceptance is shown when legal text exists, an
                    // employee code is set, and no acceptance row exists for that employee.
                    if( !  getApp().dbFunc().ValorParametroXml(SqlKeys.term_texto_aceptacion_legal).trim().equals("")) {
                        int CodEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
                        if (CodEmpleado > 0) {
                            String query = " SELECT CodigoEmpleado FROM PDA_Empleados_AceptLegal WHERE CodigoEmpleado = " + String.valueOf(CodEmpleado);
                            if (getApp().dbHelp().ExecuteScalar_Int(query) == null) {
                                mostado = true;
                                if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MostrarAceptacionLegal();
                                        }
                                    }, Splash_delay);
                                } else { MostrarAceptacionLegal(); }
                            }
                        }
                    }
                    // The route list is offered only when the legal dialog was not shown.
                    if(!mostado && this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido)) {
                        if (mostrarSplash) { int Splash_delay = 5000 + 100; if( _SplashDurac > 0 ) Splash_delay = _SplashDurac * 1100;
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    MostrarRecorridos();
                                }
                            }, Splash_delay);
                        } else {
                            MostrarRecorridos();
                        }
                    }
                }
            }

            // With the extended service-parts option, pending and completed buttons are hidden
            // when no type filter is set, and the finish button is always hidden.
            ComprobarParteServicioAmpliado();

            _currentOrientation = getResources().getConfiguration().orientation;
            // Resets the background state so that the first onResume does not ask for login.
            _enSegundoPlano = false; _tmSegundoPlano = 0L;

            // Status notifications stay off unless Firebase is active and Play Services return
            // SUCCESS; in that case they are switched on and the token is refreshed. A failed
            // check is logged and shown in a toast with the status number.
            getApp().setDesactivarNotificacionesEstado(false);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Firebase_Activo)) {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance(); int status = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
                if (status != ConnectionResult.SUCCESS) { getApp().Log().LogError("Error: Google Play Services no está disponible (status:" + String.valueOf(status) + "), pero la aplicación lo necesita para la integración con Firebase", null); getApp().myToast("Error: Google Play Services no está disponible (" + String.valueOf(status) + ")");
                } else { getApp().setDesactivarNotificacionesEstado(true);
                    getApp().ActualizarTokenFirebase();
                }
            }
            // A cmd extra is processed once and then removed, so onResume, which checks for the
            // same extra, does not run it a second time.
            if (getIntent().hasExtra("cmd")) {
                String valor = getIntent().getStringExtra("cmd"); getApp().dbFunc().ProcesarComandoFirebase(valor);
                getIntent().removeExtra("cmd");
            }
            if (!_disable_nfc && getApp().EsTabletZk()) {
                try {
                    _hardwZk = KoinJavaComponent.inject(IHardwareSource.class);
                    // The RFID reader is switched on only when the hardware source reports RFID
                    // support.
                    if (this.deviceZkHasRFID()) enableZkRfidReader(true);
                }
                catch (Exception ex) {
                    if(_app != null) _app.Log().LogError("Error ActivityLTabla.onCreate (ZkInit).", ex);
                }
            }
            if(_testKiskHuellas) getApp().IniciarModoKiosko(true,true);
            if(getApp().BugReport()) {
                int anrTO = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_ANR_TimeOut);
                // ANR timeout in seconds: values above 5 are used, so 8 gives 8000 ms; any other
                // value falls back to the library's default.
                if(anrTO > 5) new ANRWatchDog(anrTO * 1000).start(); else new ANRWatchDog().start();
            }
            if(getApp().logDebug()) {
                getApp().Log().LogDebug("DBG.MainActivity.onCreate; " + String.valueOf(_idActvd));
            }
        } catch (Exception ex) { getApp().Log().LogError("Error MainActivity.onCreate.", ex); }
    }

    /*****************************************************************
     * Mostrar el número de servicios pendientes en el botón correspondiente
     */
    public void CuentaServiciosPendientes() { CuentaServiciosPendientes(-1); }
    /**
     * A negative count, as sent by broadcasts that carry no value, is replaced by a database
     * count. The label is the configured caption, or the default string, followed by the count in
     * brackets, for example "Caption (4)".
     */
    public void CuentaServiciosPendientes(int num_services) {
        try {
            Button btServPend = (Button) findViewById(R.id.btCompletarServicio);
            if (btServPend != null) {
                String texto = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonComplServc);
                if (num_services < 0)
                    num_services = _app.dbFunc().CuentaServiciosPendientes();
                if (!texto.equals(""))
                    btServPend.setText(texto + " (" + String.valueOf(num_services) + ")");
                else
                    btServPend.setText(getResources().getString(R.string.lb_completarservicio) + " (" + String.valueOf(num_services) + ")");
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.CuentaServiciosPendientes.", ex);
        }
    }

    /*****************************************************************
     * Mostrar el número de partes de servicios pendientes en el botón correspondiente
     */
    public void CuentaPartesServiciosPendientes() { CuentaPartesServiciosPendientes(-1); }
    /**
     * Same rule as CuentaServiciosPendientes, applied to the pending service-parts button and its
     * own caption parameter.
     */
    public void CuentaPartesServiciosPendientes(int num_services) {
        try {
            Button btServPend = (Button) findViewById(R.id.btLPartesServiciosPendientes);
            if (btServPend != null) {
                String texto = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonPartesServiciosPendientes);
                if (num_services < 0)
                    num_services = _app.dbFunc().CuentaPartesServiciosPendientes();
                if (!texto.equals(""))
                    btServPend.setText(texto + " (" + String.valueOf(num_services) + ")");
                else
                    btServPend.setText(getResources().getString(R.string.lb_lista_partes_servicios_pendientes) + " (" + String.valueOf(num_services) + ")");
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.CuentaPartesServiciosPendientes.", ex);
        }
    }

    /*****************************************************************
     * Mostrar el número de servicios completados en el botón correspondiente
     */
    public void CuentaServiciosCompletados() { CuentaServiciosCompletados(-1); }
    /**
     * A negative count is replaced by a database count; this label always uses the default string.
     */
    public void CuentaServiciosCompletados(int num_services) {
        try {
            Button btServPend = (Button) findViewById(R.id.btLServiciosCompletados);
            if (btServPend != null) {
                if (num_services < 0)
                    num_services = _app.dbFunc().CuentaServiciosCompletados();
                btServPend.setText(getResources().getString(R.string.lb_servicios_completados) + " (" + String.valueOf(num_services) + ")");
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.CuentaServiciosCompletados.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el numero de transacciones WS pendientes
     */
    public void MostrarTransPendientes() { MostrarTransPendientes(-1); }
    /**
     * Counts queued web-service records when none is given; the label reads "<label>: n".
     */
    public void MostrarTransPendientes(int num_trans) {
        try {
            TextView lbTrans = (TextView) findViewById(R.id.txtWs);
            if (lbTrans != null) {
                if (num_trans < 0)
                    num_trans = _app.envWs().RegistrosPendientes();
                lbTrans.setText(getResources().getString(R.string.lb_transacciones_ws_pendientes) + ": " + String.valueOf(num_trans));
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarTransPendientes.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el form de password
     */
    public void MostrarAppPassword() {
        try {
            // A successful password check opens the configuration screen from onActivityResult.
            Intent intent = new Intent(this, ActivityPassword.class);
            startActivityForResult(intent, rqCode_Pass);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAppPassword.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el form de Configuración
     */
    public void MostrarConfiguracion() {
        try {
            // When it returns, whatever the result, onActivityResult reloads the app parameters.
            Intent intent = new Intent(this, ActivityConfiguracion.class);
            startActivityForResult(intent, rqCode_Conf);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarConfiguracion.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el form de Ajustes
     */
    public void MostrarAjustes() {
        try {
            Intent intent = new Intent(this, ActivityAjustes.class);
            startActivity(intent);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAjustes.", ex);
        }
    }


    /***************************************************************************
     * Mostrar el formulario para modificar/añadir un servicio
     */
    public void MostrarAltaServicio() { MostrarAltaServicio(-1); }
    /**
     * All overloads end in the five-argument form. The defaults are a new service (-1), no tag,
     * time 0, no attachment, and not waiting.
     */
    public void MostrarAltaServicio(int idTarea) { MostrarAltaServicio(idTarea, ""); }
    public void MostrarAltaServicio(int idTarea, boolean servEspera) { MostrarAltaServicio(idTarea, "", 0, null, servEspera); }
    public void MostrarAltaServicio(int idTarea, String tagNfcLeido) { MostrarAltaServicio(idTarea, tagNfcLeido, 0); }
    public void MostrarAltaServicio(int idTarea, String tagNfcLeido, long timeTagNfcLeido) { MostrarAltaServicio(idTarea, tagNfcLeido, timeTagNfcLeido, null); }
    public void MostrarAltaServicio(int idTarea, String tagNfcLeido, long timeTagNfcLeido, Uri uriParte) { MostrarAltaServicio(idTarea, tagNfcLeido, timeTagNfcLeido, uriParte, false); }

    public void MostrarAltaServicio(int idTarea, String tagNfcLeido, long timeTagNfcLeido, Uri uriParte, boolean servEspera) {
        try {
            // Creating a new service needs _crear_servc, but editing an existing task (idTarea ≥
            // 0) is always allowed.
            if (!_crear_servc && idTarea < 0) /** No se pueden crear servicios */
                return;
            if (_bloqSvcSinLoc && !getApp().ServicioLocalizacionActivo()) {
                DialogoSinLocalizacion();
                return;
            }
            // Actualizar la posición GPS
            ActualizarPosicionGps();
            
            // Lanza el form de creación, sino se ha especificado un idtarea
            Intent intent = new Intent(this, ServicioModActivity.class);

            // For an existing task, the database can select the state-change screen instead of the
            // full form.
            if (idTarea >= 0) {
                // Pasar el IdTarea a la siguiente activity para editar el servicio
                if (getApp().dbFunc().usarPantallaServicioCambioEstado(idTarea))
                    intent = new Intent(this, ServicioCambioEstadoActivity.class);

                intent.putExtra("IdTarea", idTarea);
            }
            // EnEspera = 1 marks a service that was waiting; the NFC path opens one this way when
            // a site has no pending services.
            if (servEspera)
                intent.putExtra("EnEspera", 1);

            // The tag time is only sent when it is positive.
            if (tagNfcLeido != null && !tagNfcLeido.equals("")) {
                intent.putExtra("TagNfc", tagNfcLeido);
                if (timeTagNfcLeido > 0)
                    intent.putExtra("TimeTagNfc", timeTagNfcLeido);
            }
            // The form is started without a result, so nothing comes back to onActivityResult from
            // this launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (uriParte != null) {
                // Invocado desde otra app con un adjunto
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("file/share");
                intent.putExtra(Intent.EXTRA_STREAM, uriParte);
            }

            startActivity(intent);

            // Marks the edit form as active and the pending form as inactive.
            _act_ModServ = true;
            _act_ServPend = false;

            _actModServIni = true;

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAltaServicio.", ex);
        }
    }
    /***************************************************************************
     * Mostrar formulario de partes de trabajo
     */
    public void MostrarParteTrabajo() { MostrarParteTrabajo(-1); }
    public void MostrarParteTrabajo(int idParte) {
        try {
            Intent intent = new Intent(this, ActivityParteTrabajo.class);
            // A non-negative id opens that work part; -1 opens a new one.
            if (idParte >= 0) {
                // Pasar el idParte a la siguiente activity para editar el parte de trabajo
                intent.putExtra("IdParte", idParte);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarParteTrabajo.", ex);
        }
    }

    /***************************************************************************
     * Mostrar formulario de partes de trabajo
     */
    private void MostrarParteTrabajoHistorico(String serie, int numero) {
        // A non-positive number does nothing; the series can be any text.
        if (numero <= 0)
            return;
        try {
            Intent intent = new Intent(this, ActivityParteTrabajo.class);
            // Pasar la serie y el número del parte a la siguiente activity
            intent.putExtra("Serie", serie);
            intent.putExtra("Numero", numero);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarParteTrabajoHistorico.", ex);
        }
    }

    /***************************************************************************
     * Mostrar formulario de partes de incidencia
     */
    private void MostrarIncidencia(String serie, int numero) {
        if (numero <= 0)
            return;
        try {
            Intent intent = new Intent(this, ActivityIncidencia.class);
            intent.putExtra("Serie", serie);
            intent.putExtra("Numero", numero);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarIncidencia.", ex);
        }
    }

    /***************************************************************************
     * Mostrar pantalla de fichaje de empleado
     */
    public void MostrarFichajeEmpleado() { MostrarFichajeEmpleado(false); }
    public void MostrarFichajeEmpleado(boolean identificar) {
        try {
            Intent intent = new Intent(this, FichajeEmpleadoActivity.class);
            if (identificar)
                intent.putExtra("Identificar", true);
            _act_FichajeEmpl = true;
            startActivityForResult(intent, rqCode_FichajeEmpl);

        }
        catch (Exception ex) {
            _act_FichajeEmpl = false;
            getApp().Log().LogError("Error MainActivity.MostrarFichajeEmpleado.", ex);
        }
    }

    /******************************************************************************************
     * Mostrar la pantalla de registro de huellas
     */
    private void MostrarRegistrarHuellas() {
        try {
            Intent intent = new Intent(this, ActivityRegistrarHuellas.class);
            startActivityForResult(intent, rqCode_RegHuellas);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarRegistrarHuellas.", ex);
        }
    }

    /***************************************************************************
     * Mostrar pantalla de traslado de surtido
     */
    public void MostrarTrasladoMaterial() {
        try {
            Intent intent = new Intent(this, TrasladoMaterialActivity.class);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarTrasladoMaterial.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el formulario para modificar/añadir un servicio pendiente
     * @param Serie,Numero,NumeroServicio
     */
    public void MostrarServicioPendiente(String Serie, int Numero, int NumeroServicio) { MostrarServicioPendiente(Serie, Numero, NumeroServicio, false); }
    public void MostrarServicioPendiente(String Serie, int Numero, int NumeroServicio, boolean ficaCondServicioPend) {

        // Both numbers must be positive; the series can be any text, including an empty one.
        if (Numero <= 0 || NumeroServicio <= 0)
            return;

        try {
            if (_bloqSvcSinLoc && !getApp().ServicioLocalizacionActivo()) {
                DialogoSinLocalizacion();
                return;
            }

            // On-the-fly answers apply unless the call comes back from the download
            // (ficaCondServicioPend true); that exception is what keeps the download from starting
            // again.
            boolean omitir_resp = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo) && !ficaCondServicioPend;

            /*** Comprobar si hay que descargar las respuestas al servicio ***/
            if (omitir_resp) {
                boolean descargar_resp = true;

                // With save optimisation off, answers already present in the local task tables
                // count as available.
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OptimizarGuardarCuest)) {
                    /*** 1. Comprobar si se han descargado ya las respuestas ***/
                    String sql = " SELECT T.IdTarea FROM PDA_Tareas_Respuestas AS R " +
                            " INNER JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea " +
                            " WHERE T.Serie = '" + Serie.replace("'", "''") + "' ";
                    // Quotes in the series are doubled before it is embedded; the numbers are
                    // plain ints.
                    sql += "    AND T.Numero = " + String.valueOf(Numero) + " AND T.NumeroServicio = " + String.valueOf(NumeroServicio);
                    Integer IdTarea = getApp().dbHelp().ExecuteScalar_Int(sql);
                    if (IdTarea != null)
                        descargar_resp = false;
                }

                if (descargar_resp) {
                    // Cache age in minutes. The pending-service setting is used as it is;
                    // otherwise the general setting is read as hours, defaulting to 24, and
                    // multiplied by 60. Example: 24 becomes 1440 minutes, so answers loaded within
                    // the last 24 hours are reused.
                    int max_cache = _app.dbFunc().ValorIntParametro(SqlKeys.term_maxcache_servpend);
                    if (max_cache <= 0) {
                        max_cache = _app.dbFunc().ValorIntParametro(SqlKeys.term_maxcache);
                        if (max_cache <= 0)
                            max_cache = 24;

                        max_cache *= 60;
                    }

                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    Date hoy = new Date();
                    // max_cache * 60L becomes long before the multiplication, so large values
                    // cannot overflow an int.
                    Date min_fec = new Date(hoy.getTime() - max_cache * 60L * 1000L);

                    /** 2. Comprobar si han pasado max_cache minutos desde la carga de las respuestas **/
                    String sql = " SELECT NumeroServicio FROM Servicios_Pendientes_Respuestas " +
                            " WHERE Serie = '" + Serie.replace("'", "''") + "' ";
                    sql += "    AND Numero = " + String.valueOf(Numero) + " AND NumeroServicio = " + String.valueOf(NumeroServicio);
                    // Compares the dates as text, which works because the yyyy-MM-dd HH:mm:ss
                    // format sorts in time order.
                    sql += "    AND FechaCarga > '" + simpleDateFormat2.format(min_fec) + "' ";

                    Integer NumeroServRsp = getApp().dbHelp().ExecuteScalar_Int(sql);

                    if (NumeroServRsp != null)
                        descargar_resp = false;
                }

                // Starts the download and returns; when the download succeeds, the service is
                // opened again.
                if (descargar_resp) {
                    /** La respuesta no está descargada y hay que descargarla para realizar el servicio **/
                    MostrarDialogoDescargaRespuestas(Serie, Numero, NumeroServicio);
                    return;
                }
            }
            // Actualizar la posición GPS
            ActualizarPosicionGps();

            Intent intent = new Intent(this, ServicioModActivity.class);


            // The database can select the state-change screen for this service.
            if (getApp().dbFunc().usarPantallaServicioCambioEstado(Serie, Numero, NumeroServicio))
                intent = new Intent(this, ServicioCambioEstadoActivity.class);


            // Pasar el servicio a la siguiente activity para editarlo
            intent.putExtra("Serie", Serie);
            intent.putExtra("Numero", Numero);
            intent.putExtra("NumeroServicio", NumeroServicio);
            // Started for a result, so returning recounts the pending services and may reopen the
            // list.
            startActivityForResult(intent, rqCode_ServPend);

            _act_ModServ = false;
            _act_ServPend = true;

            _actModServIni = true;

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarServicioPendiente.", ex);
        }
    }

    /**********************************************************************************
     * Mostrar el formulario para modificar/añadir un servicio completado
     * @param Serie, Numero,NumeroServicio
     */
    public void MostrarServicioCompletado(String Serie, int Numero, int NumeroServicio) {
        if (Numero <= 0 || NumeroServicio <= 0)
            return;

        try {
            Intent intent = new Intent(this, ServicioModActivity.class);
            if (getApp().dbFunc().usarPantallaServicioCambioEstado(Serie, Numero, NumeroServicio))
                intent = new Intent(this, ServicioCambioEstadoActivity.class);

            // Pasar el servicio a la siguiente activity
            intent.putExtra("Serie", Serie);
            intent.putExtra("Numero", Numero);
            intent.putExtra("NumeroServicio", NumeroServicio);
            // Completado = 1 opens the service read-only.
            intent.putExtra("Completado", 1); /** Servicio Completado (bloquear edición)  **/

            // The return from this screen reopens the completed list.
            startActivityForResult(intent, rqCode_ServCompld);

            _act_ModServ = false;
            _act_ServPend = false;

            _actModServIni = true;

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarServicioCompletado.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de servicios
     */
    public void MostrarLTareas() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            Date hoy = new Date();

            String grpServPeticiones = _app.dbFunc().ValorParametro(SqlKeys.Term_GrupoTiposServiciosPeticionesCliente);

            // The query is built from the peticiones service-type group parameter.
            String sql = getApp().dbFunc().sqlLServicios_pda(grpServPeticiones);

            // Sentencias para borrar un servicio del listado
            String sql_borrar = "";

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModServicios)) {
                sql_borrar = "";
            }
            else {
                // Delete statements are separated by "<;>" and use [value] as the placeholder for
                // the selected task id. A task is removed only when it is not yet transferred or
                // is dated today at 00:00; its child rows go when untransferred or when their task
                // no longer exists.
                sql_borrar = " DELETE FROM PDA_Tareas WHERE IdTarea = [value] AND  ( Traspasado = 0 OR " +
                                " Fecha = '" + simpleDateFormat.format(hoy) + " 00:00:00' ) ";
                sql_borrar += "<;> DELETE FROM PDA_Tareas_Ficheros WHERE IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR IdTarea NOT IN ( SELECT IdTarea FROM PDA_Tareas ) )";
                sql_borrar += "<;> DELETE FROM PDA_Tareas_Incidencias WHERE IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR IdTarea NOT IN ( SELECT IdTarea FROM PDA_Tareas ) )";
                sql_borrar += "<;> DELETE FROM PDA_Tareas_Respuestas WHERE IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR IdTarea NOT IN ( SELECT IdTarea FROM PDA_Tareas ) )";

                // Borrar los artículos de surtido
                sql_borrar += "<;> DELETE FROM PDA_TraspasosActivos_Lineas  WHERE IdTraspaso IN " +
                                " ( SELECT IdTraspaso FROM PDA_TraspasosActivos WHERE Serv_IdTarea = [value] " +
                                "  \tAND ( Traspasado = 0 OR Fecha = '" + simpleDateFormat.format(hoy) + " 00:00:00' ) ) ";

                sql_borrar += "<;> DELETE FROM PDA_TraspasosActivos WHERE Serv_IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR Fecha = '" + simpleDateFormat.format(hoy) + " 00:00:00' ) ";
            }

            // Real-time mode disables deleting from the list.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TiempoReal))
                sql_borrar = "";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("sql_borrar", sql_borrar); // Sql para borrar un registro
            intent.putExtra("titulo", getResources().getString(R.string.lb_servicios));
            intent.putExtra("tabla", "PDA_Tareas");
            intent.putExtra("valuefield", 0);
            // Custom widths must contain a semicolon after the first character; two hidden columns
            // are put in front. The default has 8 columns (9 with the transfer destination), then
            // one more, an optional tracking-code column, and a last one. Example: no options
            // gives "0;0;0.7;0.7;0.7;1.8;1.8;1.4;0.9;1.4".
            String cols = getApp().dbFunc().ValorParametro(SqlKeys.Term_LServ_Anchos);
            if (cols.indexOf(";") > 0)
                cols = "0;0;" + cols;
            else {
                cols = "0;0;0.7;0.7;0.7;1.8;1.8;1.4";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Servicios_DestTraspLista))
                    cols = "0;0;0.7;0.7;0.7;1.8;1.8;1.4;1.8";
                cols += ";0.9";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios))
                    cols += ";1.4";
                cols += ";1.4";
            }
            intent.putExtra("cols_width", cols);

            // The chosen row returns its first column as "value", which onActivityResult opens as
            // a task.
            startActivityForResult(intent, rqCode_LTareas);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLTareas.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el listado para finalizar los servicios
     */
    public void MostrarFinalizarServicios() {
        try {

            Intent intent = new Intent(this, ActivityFinServicios.class);
            startActivity(intent);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarFinalizarServicios.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el listado para asignar los operarios a los servicios
     */
    public void MostrarAsignarServicios() {
        try {
            Intent intent = new Intent(this, ActivityAsignServicios.class);
            startActivity(intent);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAsignarServicios.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de servicios pendientes de realizar
     */
    public void MostrarLServiciosPendientes() { MostrarLServiciosPendientes(0, 0, 0); }
    public void MostrarLServiciosPendientes(int vbtnResult, int pCodSitio, int pCodTipoServicio) {
        try {
            List<Integer> areas = null;

            // The type filter applies only to a plain call. Example: "3; 5,x" becomes "3,5,x",
            // giving the list [3, 5], because non-numeric entries are dropped; with nothing
            // numeric, areas stays null.
            if (vbtnResult == 0 && pCodSitio == 0 && pCodTipoServicio == 0) {
                String term_tipserv = _app.dbFunc().ValorParametro(SqlKeys.Term_TipServ_Filtrar_ServPend).trim();
                term_tipserv = term_tipserv.replace(";", ",").replace(" ", "");

                String[] areas_list = term_tipserv.split(",");

                for (String area : areas_list) {
                    if (_app.isNumeric(area)) {
                        if (areas == null)
                            areas = new ArrayList<>();
                        areas.add(Integer.valueOf(area));
                    }
                }
            }

            // A plain call uses rqCode_LServPend; the NFC path passes rqCode_CerServPend together
            // with a site.
            if (vbtnResult <= 0)
                vbtnResult = rqCode_LServPend;

            String sql = getApp().dbFunc().sqlLServiciosPendientes(pCodSitio, pCodTipoServicio, areas);

            /** Abrir el servicio directamente si solo hay uno pendiente **/
            if (_abrir_1servpend) {
                // Runs the same query first; exactly one row opens it directly. The id comes from
                // IdServicio, or IdOculto when that is empty, as "Serie/Numero/NumeroServicio",
                // for example "A/120/3".
                List<rowTable> rows = getApp().dbHelp().ExecuteDataRows(sql);
                if (rows != null && rows.size() == 1) {
                    String idServicio = rows.get(0).getString("IdServicio");
                    if (idServicio.equals(""))
                        idServicio = rows.get(0).getString("IdOculto");
                    String[] vIdServicio = idServicio.split("/");
                    if (vIdServicio.length == 3) {
                        if (_app.isNumeric(vIdServicio[1]) && _app.isNumeric(vIdServicio[2])) {
                            MostrarServicioPendiente(vIdServicio[0], Integer.parseInt(vIdServicio[1]), Integer.parseInt(vIdServicio[2]));
                            return;
                        }
                    }
                }
            }

            String cols;
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.chk_servicios_pendientes));
            intent.putExtra("tabla", "Servicios_Pendientes");
            intent.putExtra("valuefield", 0);

            // The area filter flag is sent when the parameter is on, and the site and type only
            // when a site is given.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServcPendFiltrArea)) {
                intent.putExtra("ConFiltroArea", true);
                if (pCodSitio > 0) {
                    intent.putExtra("CodigoSitio", pCodSitio);
                    intent.putExtra("TipoServicio", pCodTipoServicio);
                }
            }

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_FiltroHoras)) {
                intent.putExtra("ConFiltroHora", true);
            }

            // Custom widths get three hidden columns in front; the defaults differ only in whether
            // the start-hour column is shown.
            cols = getApp().dbFunc().ValorParametro(SqlKeys.Term_LServPend_Anchos);
            if (cols.indexOf(";") > 0)
                cols = "0;0;0;" + cols;
            else {
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_VerHIini))
                    cols = "0;0;0;0.6;0;1.6;2.8;2.2;1.2;1.4;0;1.6;0";
                else
                    cols = "0;0;0;0.6;0.6;1.6;2.8;2.2;1.2;1.4;0;1.6;0";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios))
                    cols += ";1.4";
            }

            intent.putExtra("cols_width", cols);

            // Set before the start and cleared on failure, so reads are blocked only while the
            // list really is open.
            _act_LServPend = true;

            startActivityForResult(intent, vbtnResult);

        } catch (Exception ex) {
            _act_LServPend = false;
            getApp().Log().LogError("Error MainActivity.MostrarLServiciosPendientes.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de partes de servicios pendientes de realizar
     */
    public void MostrarLPartesServiciosPendientes() {
        try {
            Intent intent = new Intent(this, ActivityFinPartesServicios.class);
            startActivity(intent);
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLPartesServiciosPendientes.", ex);
        }
    }


    /********************************************************************************
     * Mostrar la pantalla de carga/descarga
     */

    public void MostrarCargaDescarga() {

        try {
            Intent intent = new Intent(this, ActivityCargaDescarga.class);
            startActivity(intent);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarCargaDescarga.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de servicios completados
     */
    public void MostrarLServiciosCompletados() {
        try {

            String sql = getApp().dbFunc().sqlLServiciosCompletados();

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_servicios_completados));
            intent.putExtra("tabla", "Servicios_Completados");
            intent.putExtra("valuefield", 0); /** El campo con el id a comprobar si ha cambiado **/
            // Reuses the pending-list widths parameter, but with two hidden columns in front
            // instead of three.
            String cols = getApp().dbFunc().ValorParametro(SqlKeys.Term_LServPend_Anchos);
            if (cols.indexOf(";") > 0)
                cols = "0;0;" + cols;
            else {
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_VerHIini))
                    cols = "0;0;0.6;0;1.6;2.8;2.2;1.2;1.4;0";
                else
                    cols = "0;0;0.6;0.6;1.6;2.8;2.2;1.2;1.4;0";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios))
                    cols += ";1.4";
            }
            intent.putExtra("cols_width", cols);

            // Blocks tag reads until the list returns.
            _act_LServComp = true;

            startActivityForResult(intent, rqCode_LServCompl);

        } catch (Exception ex) {
            _act_LServComp = false;
            getApp().Log().LogError("Error MainActivity.MostrarLServiciosCompletados.", ex);
        }
    }
	
	public void MostrarLPartesFichajes()
	{
		try
		{  
			// Lists work parts from two days ago onward, newest id first, filtered by the
			// employee's areas and zones; the id column is hidden and returned.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			Date ahora = new Date();
			// 2 × 24 × 3600 × 1000 = 172 800 000 ms, which still fits in an int. Only the date is
			// formatted, so the cutoff is two days ago at 00:00.
			Date fecha_mn = new Date(ahora.getTime() - 60 * 60 * 24 * 2 * 1000);  // 2 dias antes
			String sql = "";
			
			sql = " SELECT P.IdParte, strftime( '%d/%m', P.Fecha ) AS Fecha, P.Finalizado AS [Fin.]," ;
			sql += "  \tP.CodigoTurno, T.Descripcion AS Turno, " ;
			sql += "    P.CodigoZona, Z.Descripcion AS Zona " ;
			sql += " FROM PDA_PartesTrabajo AS P " ;
			sql += " LEFT JOIN Turnos AS T ON P.CodigoTurno = T.CodigoInterno " ;
			sql += " LEFT JOIN Zonas AS Z ON P.CodigoZona = Z.Codigo " ;
			sql += " WHERE P.Fecha >= '" + sdf.format(fecha_mn) + " 00:00:00' " ;
			// FiltroSql_StringArray appends a condition on the given alias and column for the
			// comma-separated codes, after the existing WHERE condition.
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "Area" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			sql += " ORDER BY P.IdParte DESC " ;
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_lista_parte_fichajes ) );
			rss_i.putExtra("tabla", "PDA_PartesTrabajo");
			rss_i.putExtra("valuefield", 0);
			rss_i.putExtra("cols_width", "0;0.6;0.4;0.9;2;0.9;2");
			startActivityForResult(rss_i, rqCode_LPartFichj);
		}
		catch (Exception e)
		{
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarLPartesFichajes.", e );
		}
	}
	
	public void MostrarHistPartesFichajes()
	{
		try
		{  
			String sql = "";
			
			// Historic work parts for the employee's areas and zones, latest first.
			sql = " SELECT strftime( '%d/%m', P.Fecha ) AS Fecha, P.Finalizado AS [Fin.]," ;
			sql += "  \tP.CodigoTurno, T.Descripcion AS Turno, " ;
			sql += "    P.CodigoZona, Z.Descripcion AS Zona, P.Serie, P.Numero, " ;
			sql += " ( P.Serie || '/' || P.Numero ) AS Identificador, " ;
			sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado " ;
			sql += " FROM PartesTrabajo_Historico AS P " ;
			sql += " LEFT JOIN Turnos AS T ON P.CodigoTurno = T.CodigoInterno " ;
			sql += " LEFT JOIN Zonas AS Z ON P.CodigoZona = Z.Codigo " ;
			sql += " LEFT JOIN Empleados AS EP ON P.CodigoEmpleado = EP.CodigoInterno " ;
			sql += " WHERE P.Numero > 0 " ;
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "Area" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			sql += " ORDER BY P.Fecha DESC, P.HoraEntrada DESC " ;
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_lista_hist_fichajes ) );
			rss_i.putExtra("tabla", "PartesTrabajo_Historico");
			// Column 8 is Identificador, "Serie/Numero"; the handler splits it to open the part.
			// Example: "B/57" opens series B, number 57.
			rss_i.putExtra("valuefield", 8);
			// Serie and Numero get width 0, so they stay hidden while Identificador shows the same
			// data.
			rss_i.putExtra("cols_width", "0.6;0.4;0.9;2;0.9;2;0;0;1;2");
			startActivityForResult(rss_i, rqCode_LHistPartFichj);
		}
		catch (Exception e)
		{
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarHistPartesFichajes.", e );
		}
	}
	
	public void MostrarPlanos()
	{
		try
		{  
			String sql = "";
			
			// Plans for the employee's areas and zones; the chosen internal code leads to the
			// scope list.
			sql = " SELECT CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoArea " ;
			sql += " FROM Planos AS P " ;
			sql += " WHERE P.CodigoInterno > 0 " ;
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "CodigoArea" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			sql += " ORDER BY Codigo, Descripcion " ;
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_planos ) );
			rss_i.putExtra("tabla", "Planos");
			rss_i.putExtra("valuefield", 0);
			rss_i.putExtra("cols_width", "0;0.6;2;1.2;1,2;0");
			startActivityForResult(rss_i, rqCode_LPlanos);
		}
		catch (Exception e)
		{
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarPlanos.", e );
		}
	}
	
	public void MostrarRecorridos()
	{
		try
		{
			String sql = "", cmps_sql_all = "", cmps_sql_cmps = "", cmps_formato = "0;0.7;3;1.2;1.2;0";
			String[] lst_cmps = null;
			Calendar cal = Calendar.getInstance();
			boolean festivo = getApp().dbFunc().EsFestivo( cal.getTime() );
			
			String cmps = getApp().dbFunc().ValorParametro( SqlKeys.Term_LRecorridos_Campos );
			// A custom column list needs a semicolon after the first character. Each known name,
			// matched case-insensitively, adds a real column, an empty column to the first row,
			// and a width; unknown names are skipped. Example: "codigo;descripcion" gives widths
			// "0;0.7;3;".
			if( ! cmps.equals( "" ) && cmps.indexOf( ";" ) > 0 )
			{
				lst_cmps = cmps.split( ";" );
				cmps_formato = "0;";
				cmps_sql_all = " 0 AS Id ";
				cmps_sql_cmps = " CodigoInterno AS Id ";
				for( String cmp : lst_cmps )  {
					if( ! cmp.trim().equals("") )  {
						if( cmp.toLowerCase(Locale.FRANCE).equals( "codigointerno" ) ) {
							cmps_sql_all += " , 0 AS CodigoInterno ";
							cmps_sql_cmps += " , CodigoInterno ";
							cmps_formato += "0.6;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "codigo" )) {
							cmps_sql_all += " , '' AS Codigo ";
							cmps_sql_cmps += " , Codigo ";
							cmps_formato += "0.7;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "descripcion" )) {
							cmps_sql_all += " , '' AS Descripcion ";
							cmps_sql_cmps += " , Descripcion ";
							cmps_formato += "3;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "codigozona" )) {
							cmps_sql_all += " , '' AS CodigoZona ";
							cmps_sql_cmps += " , CodigoZona ";
							cmps_formato += "1.2;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "codigoarea" )) {
							cmps_sql_all += " , '' AS CodigoArea ";
							cmps_sql_cmps += " , CodigoArea ";
							cmps_formato += "1.2;";
						}
					}
				}
			}
			// The first SELECT is a constant row with id 0, joined with UNION ALL. Choosing it
			// sets the route filter to 0, which ComprobarFiltroRecorrido treats as no filter.
			cmps_sql_all = cmps_sql_all.equals( "" ) ? 
					" SELECT 0 AS CodigoInterno, '' AS Codigo, '' AS Descripcion, '' AS CodigoZona, '' AS CodigoArea " :
					" SELECT " + cmps_sql_all;
			sql = cmps_sql_all + " UNION ALL ";
			sql += cmps_sql_cmps.equals( "" ) ?
					" SELECT CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoArea " :
					" SELECT " + cmps_sql_cmps;
			sql += " FROM Recorridos AS P " ;
			sql += " WHERE CodigoInterno > 0 " ;
			// Routes can be limited to the employee's own list of internal codes.
			if( !getApp().dbFunc().cEmp_flt_Recorridos().equals( "" ) )
				sql += " AND P.CodigoInterno IN ( " + getApp().dbFunc().cEmp_flt_Recorridos() + " ) " ;
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "CodigoArea" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			
			// campo_dia gives the column for today's weekday, and only routes with 1 in it are
			// listed.
			sql += " \tAND " + getApp().dbFunc().campo_dia( cal.getTime() ) + " = 1 " ;

			// ComportamientoFestivos 0 always passes. On a holiday, 4 passes, plus 5 and 6 on
			// weekday holidays; on other days 1, 2 and 3 pass. Saturdays and Sundays add further
			// terms to the same OR group.
			sql += " \tAND ( ComportamientoFestivos = 0 " ;
			if(festivo)  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(4);
				if( cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY &&
						cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY )  {
					sql += " OR ComportamientoFestivos = " + String.valueOf(5);
					sql += " OR ComportamientoFestivos = " + String.valueOf(6);
				}
			} else  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(1);
				sql += " OR ComportamientoFestivos = " + String.valueOf(2);
				sql += " OR ComportamientoFestivos = " + String.valueOf(3);
			}
			if( cal.get(Calendar.DAY_OF_WEEK) ==  Calendar.SATURDAY )  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(6);
				sql += " OR ComportamientoFestivos <> " + String.valueOf(3);
			}
			else if( cal.get(Calendar.DAY_OF_WEEK) ==  Calendar.SUNDAY )  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(5);
				sql += " OR ComportamientoFestivos = " + String.valueOf(6);
				sql += " OR ComportamientoFestivos <> " + String.valueOf(2);
				sql += " OR ComportamientoFestivos <> " + String.valueOf(3);
			}
			sql += " \t) ";

			// With custom columns, the order uses Codigo and Descripcion only when they were
			// chosen, then Id.
			sql += cmps_sql_cmps.equals( "" ) ? " ORDER BY Codigo, Descripcion " :
					" ORDER BY " + ( cmps_sql_cmps.contains( " , Codigo " ) ? "Codigo, " : "" ) + ( cmps_sql_cmps.contains( " , Descripcion " ) ? "Descripcion, " : "" ) + "Id " ;
			
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_recorrido ) );
			rss_i.putExtra("tabla", "Recorridos");
			rss_i.putExtra("valuefield", 0);
			rss_i.putExtra("cols_width", cmps_formato);
			startActivityForResult(rss_i, rqCode_LRecorridos);
		}
		catch (Exception e)
		{
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarRecorridos.", e );
		}
	}
	private void MostrarLAmbito()
	{
		try {
			String sql = " SELECT Codigo, Descripcion " +
					" FROM Ambitos " +
					" ORDER BY Codigo ";
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			String tit = getApp().dbFunc().ValorParametro( SqlKeys.Nombre_Ambito );
			// The title comes from the scope-name parameter, or "Ambitos" when it is empty.
			rss_i.putExtra("titulo", tit.equals( "" ) ? "Ambitos" : tit );
			rss_i.putExtra("valuefield", 0);
			rss_i.putExtra("cols_width", "1.4;3");
			// The chosen scope code comes back together with the plan stored earlier and opens the
			// plan view.
			startActivityForResult(rss_i, rqCode_LAmbito);
		}
		catch (Exception e)
		{
			getApp().Log().LogError("Error MainActivity.MostrarLAmbito.", e );
		}
	}

	/** Menú lista empleados */
	  
	  public void MostrarLEmpleados()  {
		  
		  try  {
			   String sql = "" ;

			   // A parameter can blank the employee code column.
			   if( !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado ))
				   sql = " SELECT EP.CodigoInterno, EP.Codigo, " ;
			   else
				   sql = " SELECT EP.CodigoInterno, '' AS Codigo, " ;
			   
			   sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado,  EP.CodigoGrupo, EP.CodigoZona " ;
			   sql += " FROM Empleados AS EP " ;
			   sql += " WHERE EP.CodigoInterno > 0 "  ;
			   if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						   "EP", "CodigoArea" );
			   if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						   "EP", "CodigoZona" );
			   if( !getApp().dbFunc().cEmp_flt_GruposEmpleados().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(
						   getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","),
						   "EP", "CodigoGrupo" );
			   sql += " ORDER BY EP.Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_empleado ));
			   intent.putExtra("valuefield", 1);
			   intent.putExtra("cols_width", "0;0.6;1.6");
			   // The literal 1001 equals rqCode_LEmpl; its result only shows the chosen value in a
			   // toast. The other simple lookup lists use the same code.
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLEmpleados.", e );
		  }
		  

	  }
	  
	  public void MostrarLSitios()  {
		  
		  try  {
			   String sql = " SELECT ST.CodigoInterno, ST.Codigo, ST.Descripcion, " ;
			   sql += "  ST.CodigoZona, ST.CodigoTipo " ;
			   sql += " FROM Sitios ST " ;
			   // CodigoInterno <> 0 lets negative codes through, unlike the > 0 used in other
			   // lists.
			   sql += " WHERE ST.CodigoInterno <> 0 "  ;
			   if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						   "ST", "CodigoArea" );
			   if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						   "ST", "CodigoZona" );
			   sql += " ORDER BY ST.Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_sitios ) );
			   intent.putExtra("valuefield", 1);
			   intent.putExtra("cols_width", "0;1.4;2.8");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLSitios.", e );
		  }
		  

	  }

	  public void MostrarLZonas()  {
		  
		  try  {
			   String sql = "" ;
			   // With a zone filter, only the employee's zones are listed.
			   if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )  {
				   sql = " SELECT Codigo, Descripcion " ;
				   sql += " FROM Zonas Z " ;
				   sql += " WHERE Z.Codigo <> '' " ;
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						   "Z", "Codigo" );
			   }
			   else
				   sql = " SELECT Codigo, Descripcion  FROM Zonas Z  WHERE Z.Codigo <> '' "  ;
			   sql +=  " ORDER BY Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_zona ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "1.4;3");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLZonas.", e );
		  }
		  

	  }

	  public void MostrarLAreas()  {
		  
		  try  {
			   String sql = "" ;
			   // With an area filter, only the employee's areas are listed.
			   if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )  {
				   sql = " SELECT Codigo, Descripcion " ;
				   sql += " FROM Areas AS Z " ;
				   sql += " WHERE Z.Codigo <> '' " ;
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						   "Z", "Codigo" );
			   }
			   else
				   sql = " SELECT Codigo, Descripcion  FROM Areas AS Z  WHERE Z.Codigo <> '' "  ;
			   sql +=  " ORDER BY Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_area ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "1.4;3");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLAreas.", e );
		  }
		  

	  }

	  public void MostrarLTiposServicios()  {
		  
		  try  {
			  String sql = "" ;
			  // The allowed type codes are inserted straight into an IN list.
			  if( !getApp().dbFunc().cEmp_flt_TiposServicios().equals( "" ) )
				  sql = " SELECT TS.CodigoInterno, TS.Codigo, TS.Descripcion " +
						   " FROM TiposServicios AS TS " +
						   " WHERE TS.CodigoInterno IN ( " +
						   getApp().dbFunc().cEmp_flt_TiposServicios() + " ) " ;
			   else
				   sql = " SELECT TS.CodigoInterno, TS.Codigo, TS.Descripcion  FROM TiposServicios AS TS " ;
			   sql += " ORDER BY TS.Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString(R.string.lb_tipo_servicio ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "0;1.2;3");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLTiposServicios.", e );
		  }
		  

	  }
	  

	public void MostrarLVehiculos()  {
		  
		  try  {
			   String sql = "" ;

			   sql= " SELECT CodigoInterno, Matricula, Descripcion, TipoVehiculo, CodigoZona " +
					   " FROM Vehiculos " +
					   " ORDER BY Matricula, Descripcion " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_vehiculo ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "0;1.2;2.6;1;1");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLVehiculos.", e );
		  }
		  

	  }
	@Override
	public void onBackPressed()
	{
		try  {
			// Back behaviour depends on _botBack: 0 or below is the default, 1 moves the task
			// back, 2 asks first, and anything else is the default.
			if( _botBack <= 0 )
			{
				super.onBackPressed();
			}
			else   if( _botBack == 1 )  {
				_tmSegundoPlano = SystemClock.elapsedRealtime();
				moveTaskToBack( true );
			}
			else   if( _botBack == 2 )   {
				DialgoPreguntarCerrar();
			}
			else
				super.onBackPressed();
		}
		catch (Exception e) {
			getApp().Log().LogError("Error MainActivity.onBackPressed.", e );
		}
	}


	@Override
	public void onNewIntent(Intent intent)  { 
		super.onNewIntent(intent);
		// setIntent is needed so that later getIntent() calls, such as onResume's share and cmd
		// checks, see this intent; NFC intents are then interpreted.
		setIntent(intent);
		resolveIntent(intent);
	}  

	@Override
	public void CerrarAplicacion()  {
		// false closes the app without checking for queued transactions.
		CerrarAplicacion( false );
	}
	
	public void CerrarAplicacion(boolean salir_app)  {
		try {
		   // last_activity is cleared first, so the next start does not reopen a child screen.
		   QuitarLastActivity();
		   // Queued transactions lead to a confirmation dialog, whose accept calls the no-argument
		   // form, so the check is not repeated.
		   if( salir_app && _app.envWs().RegistrosPendientes() > 0 )  {
				DialgoConfirmarCerrar(  );
			   return;
		   }
		   else  if( getApp().ServicioKioskoIniciado() )  {
			   getApp().DetenerModoKiosko();
		   }

		   // With position reporting, Bluetooth beacons or Firebase active, the app only moves to
		   // the background; _enSegundoPlano then makes onResume ask for login again.
		   if( _freqEvnPos > 0 ||
		   	getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BeaconsBluetooth_Activo) ||
		   	getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Firebase_Activo) )  {
			   _enSegundoPlano = true;
			   _tmSegundoPlano = SystemClock.elapsedRealtime();
			   moveTaskToBack( true );
			   return;
		   }
		   
		   // Stops the position and Firebase services only if they are running.
		   if( getApp().isServiceRunning( "syrador.ad.cleantec.ServicioPosicion" ) ) {
			   Intent servicio = new Intent(getApplicationContext(), ServicioPosicion.class);
			   servicio.setAction( "syrador.ad.cleantec.ServicioPosicion" );
			   getApplicationContext().stopService(servicio);
		   }
		   if( getApp().isServiceRunning( "syrador.ad.cleantec.ServicioFirebase" ) ) {
			   Intent servicio = new Intent(getApplicationContext(), ServicioFirebase.class);
			   servicio.setAction( "syrador.ad.cleantec.ServicioFirebase" );
			   getApplicationContext().stopService(servicio);
		   }
			// Cleanup order: unregister the receivers, clear the cache, release the app objects,
			// finish, and finally kill the process.
			Destruir_BroadcastReceiver();
		   BorrarCache();
		   getApp().DestruirObjetos();
		   finish();
		   setResult(RESULT_CANCELED);
		   android.os.Process.killProcess( android.os.Process.myPid() );
		}
		catch (Exception e)  {   
			getApp().Log().LogError("Error CerrarAplicacion.", e );
	    }
	}

    @Override
    public void onConfigurationChanged( Configuration conf )   {
    	// Stamps the rotation time only on a real orientation change; onCreate uses that stamp to
    	// skip the login after a rotation.
    	if( conf.orientation != _currentOrientation )
    		getApp().Actualizar_UltRotarPantalla();
        super.onConfigurationChanged( conf );
    }  
      

	@Override
	public void onStop()  {
		super.onStop();
	}

    
    @Override
    protected void onSaveInstanceState( Bundle savedInstanceState )   {
    	super.onSaveInstanceState( savedInstanceState );
    }
    
    @Override
    public void onDestroy()   {
    	super.onDestroy();
    	// Receivers are unregistered again here. Each unregister has its own try, so receivers
    	// already removed by CerrarAplicacion are skipped without error.
    	Destruir_BroadcastReceiver();
		try {
			// Removes the NFC listener that onCreate added.
			if( _app != null && nfcListener != null )
				_app.removeNfcLeidoListener(nfcListener);
		}
		catch (Exception e) { }
		try {
			// Unregisters the RFID service only if it was switched on.
			if (_hardwZk != null && _isZkRfidEnabled) {
				RfidService.INSTANCE.unregister();
			}
		}
		catch (Exception e) { }
    }


    @Override
    protected void onResume() {

        super.onResume();

        try {
            // Unblocks the NFC and RFID paths that onPause blocked.
            _act_en_pausa = false;
            _onPause = false;

            PendingIntent pendingIntent;

            // Android 12 and later require an explicit mutability flag; a mutable PendingIntent
            // lets the system fill in the tag extras when it relaunches this activity with
            // SINGLE_TOP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this,
                                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            } else {

                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this,
                                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }

            // One filter covers the tag, NDEF and tech actions; NfctechList restricts which tech
            // lists are matched.
            IntentFilter ndef = new IntentFilter();
            ndef.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            ndef.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            ndef.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

            // getDefaultAdapter returns null on devices without NFC, so dispatch is only enabled
            // when an adapter exists.
            if (mNfcAdapter != null) {
                mNfcAdapter.enableForegroundDispatch(this,
                        pendingIntent,
                        new IntentFilter[]{ndef},
                        getApp().NfctechList);
            }

            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String lastActivity = p.getString("last_activity", "");

            // When a child screen was the last one shown, it is reopened; a share intent's stream
            // goes to the new-service form.
            if (lastActivity.equals("ServicioModActivity")) {

                Uri imageUri = null;

                if (getIntent() != null) {
                    String action = getIntent().getAction();
                    String type = getIntent().getType();

                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    }
                }

                MostrarAltaServicio(-1, "", 0L, imageUri);

            } else if (lastActivity.equals("ActivityEntregaProductos")) {

                MostrarEntregaProductos();

            } else if (lastActivity.equals("ActivityFichajeHuella")) {

                MostrarFichajeHuella(true);

            } else {

                // Any other value is replaced by this class's name, which matches none of the
                // reopen cases on the next start.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_activity", this.getClass().getSimpleName()).apply();
                editor.commit();
            }

            // ------------------------------

            CuentaServiciosPendientes();

            MostrarTransPendientes();

            CuentaPartesServiciosPendientes();

            ActualizarPosicionGps();

            // The first resume draws the GPS line only when services are not blocked without
            // location; later resumes always draw it.
            if (_onResume) {
                PosicionActualizada();
            } else {
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz)) {
                    PosicionActualizada();
                }
            }

            _onResume = true;

            // After CerrarAplicacion kept the app in the background, login is asked again if login
            // is required or any password or hash is stored.
            if (_enSegundoPlano) {

                boolean lOK = false;

                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) ||
                        getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) {
                    lOK = true;
                } else {

                    String _pwd = getApp().dbFunc().ValorParametro(SqlKeys.Term_Password);
                    String _pwd_md5 = getApp().dbFunc().ValorParametro(SqlKeys.Term_PasswordHash);

                    if (!_pwd.equals("")) {
                        // If decryption fails the stored value is kept as is
                        try {
                            _pwd = new TrippleDes().decrypt(_pwd);
                        } catch (Exception ex) {
                        }
                        if (!_pwd.equals("") || !_pwd_md5.equals("")) {
                            lOK = true;
                        }
                    } else if (!_pwd_md5.equals("")) {
                        lOK = true;
                    }
                }

                // A return within 400 ms of moving to the background does not ask again. Example:
                // moved back at 50 000 ms and resumed at 50 300 ms means no login; resumed at 51
                // 000 ms means login.
                if (lOK) {
                    if (_tmSegundoPlano > 0) {
                        if ((SystemClock.elapsedRealtime() - _tmSegundoPlano) < 400) {
                            lOK = false;
                        }
                    }
                }

                if (lOK) {
                    PedirLogin();
                }
            }

            // The background state is always reset, so only the first resume after going to the
            // background can ask for login.
            _enSegundoPlano = false;
            _tmSegundoPlano = 0;

        } catch (Exception ex) {
            _app.Log().LogError("Error MainActivity.onResume(1).", ex);
        }

        try {
            if (!_disable_nfc) {
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
                    Parcelable[] ndef_msgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

                    if (ndef_msgs != null && ndef_msgs.length > 0) {
                        NdefMessage[] msgs = new NdefMessage[ndef_msgs.length];
                        for (int i = 0; i < ndef_msgs.length; i++) {
                            msgs[i] = (NdefMessage) ndef_msgs[i];
                        }
                    }
                }
            }

            // Picks up a visit that another screen may have opened in the app object.
            if (getApp().get_ObjetoServicio() != null) {
                objServ = getApp().get_ObjetoServicio();
            }

            // Processes a cmd extra delivered with a new intent, then removes it.
            if (getIntent().hasExtra("cmd")) {
                String cmd = getIntent().getStringExtra("cmd");
                getApp().dbFunc().ProcesarComandoFirebase(cmd);
                getIntent().removeExtra("cmd");
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.onResume(2).", ex);
        }

        try {
            // Registers the RFID service again on each resume, after onPause.
            if (_hardwZk != null && _isZkRfidEnabled) {
                RfidService.INSTANCE.register();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        try {
            _act_en_pausa = true;
            // Blocks the in-app NFC listener and the RFID listener until onResume.
            _onPause = true;

            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

            if (mNfcAdapter != null) {
                // Foreground dispatch enabled in onResume must be disabled in onPause.
                mNfcAdapter.disableForegroundDispatch(this);
            }

            if (getIntent() != null) {
                String action = getIntent().getAction();
                String type = getIntent().getType();

                // Clears a share that was already handled, so a later onResume with last_activity
                // set to the service form does not attach the same file again.
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    getIntent().setAction("");
                    getIntent().setType("");
                    getIntent().removeExtra(Intent.EXTRA_STREAM);
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.onPause.", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        try {
            if (requestCode == rqCode_Login) {

                if (resultCode == RESULT_OK) {

                    int codEmpld = 0;

                    boolean mostrData = false;

                    // After login, legal acceptance is shown when text exists, an employee code is
                    // set, and no acceptance row exists for that employee.
                    String _aceptLegal = getApp().dbFunc().ValorParametroXml(SqlKeys.term_texto_aceptacion_legal).trim();

                    if (!_aceptLegal.equals("")) {
                        codEmpld = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);

                        if (codEmpld > 0) {
                            String _sql = " SELECT CodigoEmpleado FROM PDA_Empleados_AceptLegal WHERE CodigoEmpleado = " + String.valueOf(codEmpld);

                            Integer n = getApp().dbHelp().ExecuteScalar_Int(_sql);
                            if (n == null) {
                                MostrarAceptacionLegal();

                                mostrData = true;
                            }
                        }
                    }

                    // Redraws the clock-in buttons, and with the employee-login licence the finish
                    // and assign buttons too.
                    if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado) ||
                            getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado)) {

                        ComprobarBotonFichaje();
                    }

                    if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado)) {
                        ComprobarBotonFinServc();
                        ComprobarBotonAsignServc();
                        ComprobarBotonAsignEmpldServc();
                    }

                    // Login may switch the clock-in lock on; the rule matches the one in
                    // ParametrosCleanTEC.
                    if (!_bloqAccSinFichEmpl &&
                            getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)) {

                        if (getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0 ||
                                getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmplIdentificar)) {

                            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloquearAccSinFichajeEmpleado)) {
                                _bloqAccSinFichEmpl = true;
                            }
                        }
                    }

                    if (_bloqAccSinFichEmpl) {
                        // Forced check that also redraws the buttons for the new lock state.
                        ComprobarBloqAccFichajeEntrada(true, true);
                    }

                    // Reloads the parameters, without restart, when the employee has configuration
                    // lines of its own.
                    if (getApp().dbFunc().nLin_ConfEmpld() > 0) {
                        ParametrosCleanTEC(false);
                    }

                    TextView lbEmpleado = (TextView) findViewById(R.id.lbEmpleado);

                    if (getApp().dbFunc().codEmpleado_Login() > 0) {

                        if (lbEmpleado != null) {
                            lbEmpleado.setVisibility(View.VISIBLE);
                            lbEmpleado.setText(getApp().dbFunc().texto_Empleado(getApp().dbFunc().codEmpleado_Login()));
                        }

                        // The route list is not opened when the lock is active or the legal dialog
                        // was just shown.
                        if (!_bloqAccSinFichEmpl && !mostrData &&
                                getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido)) {

                            MostrarRecorridos();
                        }
                    }
                } else {

                    // Login cancelled: close the application
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CerrarAplicacion();
                        }
                    }, 55);
                }

            } else if (requestCode == rqCode_BarCode) {

                // The raw scan goes to the web service as site information; the reply comes back
                // as an InfoSitio broadcast, which may start GuardarServicio.
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");

                    TextView txCodbar = (TextView) findViewById(R.id.txCodbar);
                    String _txt = getResources().getString(R.string.lb_cod_barras) + ": " + contents;
                    txCodbar.setText(_txt);

                    TextView txtWs = (TextView) findViewById(R.id.txtWs);
                    txtWs.setText("");

                    TextView txtObserv = (TextView) findViewById(R.id.txtObserv);
                    txtObserv.setText("");
                    txtObserv.setVisibility(View.GONE);

                    Button btHora = (Button) findViewById(R.id.btHora);
                    btHora.setVisibility(View.GONE);

                    if (wsClt == null) {
                        wsClt = new CleanTECWS(getApplicationContext());
                    }

                    wsClt.InformacionSitio(contents, true);
                }

            } else if (requestCode == rqCode_QrConf) {

                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    ProcesarQrConfig(contents);
                }

            } else if (requestCode == IntentIntegrator.REQUEST_CODE) {

                // Scans started with the default ZXing code land here and are treated as QR
                // configuration text.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);

                if (scanResult != null) {
                    String contents = scanResult.getContents();
                    if (contents != null) {
                        ProcesarQrConfig(contents);
                    }
                }

            } else if (requestCode == rqCode_CodigoBarras) {

                // A site barcode scanned with ZXing goes to the shared interpreter, trimmed.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);

                if (scanResult != null) {
                    String contents = scanResult.getContents();
                    if (contents != null) {
                        InterpretarCodigoBarras(contents.trim());
                    }
                }

            } else if (requestCode == rqCode_VBarScan_Sitio) {

                // parseActivityResult only works as a non-null check here; the code itself comes
                // from the scanner's "barcode" extra.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);

                if (scanResult != null) {
                    String contents = intent.getStringExtra("barcode");
                    InterpretarCodigoBarras(contents.trim());
                }

            } else if (requestCode == rqCode_Pass) {

                if (resultCode == RESULT_OK) {
                    MostrarConfiguracion();
                }

            } else if (requestCode == rqCode_ModServ) {

                // Recounts pending services if the pending form was the active one, then clears
                // both flags.
                _act_ModServ = false;

                if (_act_ServPend) {
                    CuentaServiciosPendientes();
                }

                _act_ServPend = false;

            } else if (requestCode == rqCode_ServPend) {

                _act_ModServ = false;

                if (_act_ServPend) {
                    CuentaServiciosPendientes();
                }

                _act_ServPend = false;

                // A parameter can reopen the pending list after each pending service is done.
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ListPendTrasComplt)) {
                    MostrarLServiciosPendientes();
                }

            } else if (requestCode == rqCode_ServCompld) {

                _act_ModServ = false;
                _act_ServPend = false;

                // Returning from a completed service reopens the completed list.
                MostrarLServiciosCompletados();

            } else if (requestCode == rqCode_Conf) {
                try {
                    getApp().ActualizarParametros();
                } catch (Exception px_ax) {
                    getApp().Log().LogError("Error MainActivity.onActivityResult.", px_ax);
                }

            } else if (requestCode == 1001) {
                // Simple lookup lists only show the chosen value.
                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null) {
                        _app.myToast(intent.getStringExtra("value"));
                    }
                }

            } else if (requestCode == rqCode_LTareas) {
                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));

                        // When a delivery service type is configured, a task that is a product
                        // delivery opens in the delivery screen; every other task opens in the
                        // service form.
                        if (_tipServ_EntgProd > 0) {
                            boolean _esta_Entgp_Prd = getApp().dbFunc().Tarea_EntregaProductos(codServ);
                            if (_esta_Entgp_Prd) {
                                MostrarEntregaProductos(codServ);
                            } else {
                                MostrarAltaServicio(codServ);
                            }
                        } else {
                            MostrarAltaServicio(codServ);
                        }
                    }
                }

            } else if (requestCode == rqCode_LServPend) {

                _act_LServPend = false;

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            intent.getStringExtra("value").indexOf("/") >= 0) {

                        String[] arr = intent.getStringExtra("value").split("/");

                        if (arr.length == 3) {

                            if (_app.isNumeric(arr[1]) && _app.isNumeric(arr[2])) {

                                String serie = arr[0];
                                int codServ = Integer.parseInt(arr[1]);
                                int codLin = Integer.parseInt(arr[2]);

                                MostrarServicioPendiente(serie, codServ, codLin);
                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_CerServPend) {

                _act_LServPend = false;

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            intent.getStringExtra("value").indexOf("/") >= 0) {

                        String[] arr = intent.getStringExtra("value").split("/");

                        if (arr.length == 3) {

                            if (_app.isNumeric(arr[1]) && _app.isNumeric(arr[2])) {

                                ActualizarPosicionGps();

                                String serie = arr[0];
                                int codServ = Integer.parseInt(arr[1]);
                                int codLin = Integer.parseInt(arr[2]);

                                // Close mode: a service with a questionnaire is opened, and one
                                // without is finalised at once, with a toast and a sound on
                                // success.
                                if (getApp().dbFunc().ServicioPendConCuestionario(serie, codServ, codLin)) {
                                    MostrarServicioPendiente(serie, codServ, codLin);
                                } else {
                                    boolean result = getApp().dbFunc().FinalizarServicioPendiente(serie, codServ, codLin, true);
                                    if (result) {
                                        getApp().myToast(R.string.msg_servicio_pendiente_finalizado);
                                        getApp().SonidoNotificacion();
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_LServCompl) {

                // Clears the completed-list flag first, then opens the chosen service read-only.
                _act_LServComp = false;

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            intent.getStringExtra("value").indexOf("/") >= 0) {

                        String[] arr = intent.getStringExtra("value").split("/");

                        if (arr.length == 3) {

                            if (_app.isNumeric(arr[1]) && _app.isNumeric(arr[2])) {
                                String serie = arr[0];
                                int codServ = Integer.parseInt(arr[1]);
                                int codLin = Integer.parseInt(arr[2]);

                                MostrarServicioCompletado(serie, codServ, codLin);
                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_LHistPartFichj) {
                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            intent.getStringExtra("value").indexOf("/") >= 0) {

                        String[] arr = intent.getStringExtra("value").split("/");

                        // Historic parts return "Serie/Numero", two parts.
                        if (arr.length == 2) {
                            if (_app.isNumeric(arr[1])) {
                                String serie = arr[0];
                                int codServ = Integer.parseInt(arr[1]);

                                MostrarParteTrabajoHistorico(serie, codServ);
                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_LPlanos) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {
                        int codPlano = Integer.valueOf(intent.getStringExtra("value"));
                        // Remembers the plan and asks for the scope next.
                        if (codPlano > 0) {
                            _codInt_Plano = codPlano;
                            MostrarLAmbito();
                        }
                    }
                }

            } else if (requestCode == rqCode_LRecorridos) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {
                        int codRecorrido = Integer.valueOf(intent.getStringExtra("value"));
                        // Saves the chosen route as the filter, then redraws the route label and
                        // the counts; id 0 clears the filter.
                        getApp().dbFunc().Set_FiltroRecorrido(codRecorrido);
                        ComprobarFiltroRecorrido();
                    }
                }

            } else if (requestCode == rqCode_LAmbito) {

                if (resultCode == RESULT_OK) {
                    // The plan opens only when a plan was chosen before the scope.
                    if (intent != null && intent.getStringExtra("value") != null && _codInt_Plano > 0) {

                        String _ambito = intent.getStringExtra("value");
                        MostrarPlano(_codInt_Plano, _ambito);
                    }
                }

            } else if (requestCode == rqCode_LPartFichj) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));
                        if (codServ > 0) {
                            MostrarParteTrabajo(codServ);
                        }
                    }
                }

            } else if (requestCode == rqCode_FichajeEmpl) {

                // Clears the flag and rechecks the entry clock-in with a forced redraw.
                _act_FichajeEmpl = false;
                ComprobarBloqAccFichajeEntrada(false, true);

            } else if (requestCode == rqCode_RegHuellas) {

            } else if (requestCode == rqCode_FichajeHuella) {

                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        // resetnfc reopens the fingerprint screen after 55 ms.
                        boolean resetnfc = intent.getBooleanExtra("resetnfc", false);
                        if (resetnfc) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MostrarFichajeHuella(true);
                                }
                            }, 55);
                        }
                    }
                }

            } else if (requestCode == rqCode_LSegIncd) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            intent.getStringExtra("value").indexOf("/") >= 0) {

                        String _arr = intent.getStringExtra("value");
                        String serie = _arr.split("/")[0];

                        // The value is "Serie/Numero" from the hidden first column of the
                        // incidents list.
                        if (getApp().isNumeric(_arr.split("/")[1])) {
                            int cod = Integer.parseInt(_arr.split("/")[1]);

                            MostrarIncidencia(serie, cod);
                        }
                    }
                }

            } else if (requestCode == rqCode_LPartesServPend) {

                // Clears the parts-list flags and recounts if a pending part was open.
                _act_LPartesServPend = false;

                if (_act_ParteServPend) {
                    CuentaPartesServiciosPendientes();
                }

                _act_ParteServPend = false;

                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ListPendTrasComplt)) {
                    MostrarLPartesServiciosPendientes();
                }

            } else if (requestCode == rqCode_LPartesServ) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));

                        MostrarParteServicio(codServ);
                    }
                }

            } else if (requestCode == rqCode_LCargasDescargas) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));

                        MostrarCargaDescarga(codServ);
                    }
                }

            } else if (requestCode == rqCode_Filt_AsignSvcEmpld) {

                if (resultCode == RESULT_OK) {
                    if (intent != null) {

                        // Every filter extra is copied unchanged; missing int extras default to 0.
                        Intent _intent = new Intent(this, ActivityAsignEmpldServicios.class);

                        _intent.putExtra("CodigoZona", intent.getStringExtra("CodigoZona"));
                        _intent.putExtra("CodigoArea", intent.getStringExtra("CodigoArea"));
                        _intent.putExtra("CodigoAmbito", intent.getStringExtra("CodigoAmbito"));
                        _intent.putExtra("GrupoServicios", intent.getStringExtra("GrupoServicios"));
                        _intent.putExtra("TipoSitio", intent.getStringExtra("TipoSitio"));
                        _intent.putExtra("TipoServicio", intent.getIntExtra("TipoServicio", 0));
                        _intent.putExtra("FechaIni", intent.getStringExtra("FechaIni"));
                        _intent.putExtra("FechaFin", intent.getStringExtra("FechaFin"));
                        _intent.putExtra("Serie", intent.getStringExtra("Serie"));
                        _intent.putExtra("CodigoEmpleado", intent.getIntExtra("CodigoEmpleado", 0));
                        _intent.putExtra("CodigoSitio", intent.getIntExtra("CodigoSitio", 0));
                        _intent.putExtra("SitiosRecorrido", intent.getIntExtra("SitiosRecorrido", 0));
                        _intent.putExtra("RecorridoServicio", intent.getIntExtra("RecorridoServicio", 0));
                        _intent.putExtra("Periodicidad", intent.getIntExtra("Periodicidad", 0));
                        _intent.putExtra("CodigoSeguimiento", intent.getStringExtra("CodigoSeguimiento"));

                        _intent.putExtra("Campo1", intent.getStringExtra("Campo1"));
                        _intent.putExtra("Campo2", intent.getStringExtra("Campo2"));
                        _intent.putExtra("Campo3", intent.getStringExtra("Campo3"));
                        _intent.putExtra("Campo4", intent.getStringExtra("Campo4"));
                        _intent.putExtra("Campo5", intent.getStringExtra("Campo5"));
                        _intent.putExtra("Campo6", intent.getStringExtra("Campo6"));
                        _intent.putExtra("Campo7", intent.getStringExtra("Campo7"));
                        _intent.putExtra("Campo8", intent.getStringExtra("Campo8"));
                        _intent.putExtra("Campo9", intent.getStringExtra("Campo9"));
                        _intent.putExtra("Campo10", intent.getStringExtra("Campo10"));

                        _intent.putExtra("HoraInicio", intent.getStringExtra("HoraInicio"));
                        _intent.putExtra("HoraFin", intent.getStringExtra("HoraFin"));
                        _intent.putExtra("GrupoEmpleados", intent.getStringExtra("GrupoEmpleados"));

                        startActivity(_intent);
                    }
                }

            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.onActivityResult.", ex);
        }
    }

    private void ProcesarQrConfig(String fuente)
    {
        try
        {
            // Empty text and text that does not start with "url:" are ignored.
            if(fuente.equals(""))
                return;
            //Debe empezar con "url:"
            if(fuente.indexOf("url:") != 0)
                return;
            // Layout: "url:<url>\n" at the very start, then optional lines in this order:
            // url_backup:, ws_user:, ws_pass:, app_pass_hash:, app_pass:, CodigoEmparejamiento:,
            // each ended by a newline. Each key is searched from the end of the previous match, so
            // a key placed earlier is missed. Example: "url:X\nws_user:u1\n" sets the URL to X and
            // the user to u1.
            int ini = 4;
            int fin = fuente.indexOf("\n", ini);
            // Without a newline after the URL, nothing at all is applied.
            if(fin <= 0)
                return;
            String url = fuente.substring(ini,fin);
            getApp().SetWsUrl(url);

            //Dirección servidor alternativo.
            ini = fuente.indexOf("url_backup:", fin);
            if(ini > 0)
            {
                // 11 is the length of "url_backup:"; each later offset is likewise its key's
                // length: 8, 8, 14, 9 and 21.
                ini = ini + 11;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    url = fuente.substring(ini, fin).trim();
                    getApp().SetWsUrlBackup(url);
                }
            }

            //usuario
            ini = fuente.indexOf("ws_user:", fin);
            if(ini > 0)
            {
                ini = ini + 8;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String vUser = fuente.substring(ini, fin).trim();
                    getApp().SetWsUser(vUser);
                }
            }
            //ws pass
            ini = fuente.indexOf("ws_pass:", fin);
            if(ini > 0)
            {
                ini = ini + 8;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String ws_pass = fuente.substring(ini, fin).trim();
                    // An encrypted web-service password is decrypted; if that fails, the raw text
                    // is stored.
                    try{
                        if(!ws_pass.equals("")) ws_pass = new TrippleDes().decrypt(ws_pass);}catch (Exception ex){}
                    getApp().SetWsPass(ws_pass);
                }
            }
            //Hash hacia la aplicación
            ini = fuente.indexOf("app_pass_hash:", fin);
            if(ini > 0)
            {
                ini = ini + 14;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String app_pass_hash = fuente.substring(ini, fin).trim();
                    getApp().SetAppPassHash(app_pass_hash);
                }
            }
            //Contraseña de la aplicación
            ini = fuente.indexOf("app_pass:", fin);
            if(ini > 0)
            {
                ini = ini + 9;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String app_pass_hash = fuente.substring(ini, fin).trim();
                    try{
                        if(!app_pass_hash.equals("")) app_pass_hash = new TrippleDes().decrypt(app_pass_hash);}catch (Exception ex){}
                    getApp().SetAppPass(app_pass_hash);
                }
            }
            //Código de emparejamiento
            ini = fuente.indexOf("CodigoEmparejamiento:", fin);
            if(ini > 0)
            {
                ini = ini + 21;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String CodigoEmparejamiento = fuente.substring(ini, fin).trim();
                    getApp().SetCodigoEmparejamiento(CodigoEmparejamiento);
                }
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error ProcesarQrConfig." ,ex);
        }

    }

    private void MensajeUpdteApk( Intent intent )
    {
        if(intent == null)
            return;
        try{
            if(intent.getStringExtra("apk") == null)
                return;
            // Shows the update button, unless the start option hides it again.
            if(!intent.getStringExtra("apk").equals("")){
                _fl_apk = intent.getStringExtra("apk");
                Button btUpdteApk = (Button)findViewById(R.id.btUpdateApk);
                btUpdteApk.setVisibility(View.VISIBLE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ActualizarAplicacion"))
                {
                    Button bt = (Button)findViewById(R.id.btUpdateApk);
                    bt.setVisibility(View.GONE);
                }
                // Without the auto-launch parameter, only the button is shown.
                if(!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_lanzar_apk_auto))
                    return;     //No se lanza al actualizar.
                // API 24 is Android 7; from there the file must go through the FileProvider with a
                // read grant.
                if(Build.VERSION.SDK_INT >= 24){
                    File file = new File(getApplicationContext().getFilesDir(), "");
                    File nuevoAPK = new File(file, _fl_apk);
                    nuevoAPK.setReadable(true, false);
                    Uri uri1 = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", nuevoAPK); // ubicamos nuestro archivo apk a travéz del provider de la api 24.
                    Intent intent1 = new Intent(Intent.ACTION_INSTALL_PACKAGE); // ejecutamos la acción de instalar el paquete
                    intent1.setData(uri1);
                    intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent1);
                }else{
                    //Lanzar APK
                    String nArchivo =  _fl_apk;
                    // Older versions open the package file through a plain file URI.
                    String rutaArchivo = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + nArchivo;
                    Intent miIntent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(rutaArchivo);
                    miIntent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                    startActivity(miIntent);
                }
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error MensajeUpdteApk." ,ex, true);
        }
    }

    private void MensajeWebService( Intent intent )
    {
        if(intent == null)
            return;
        try{
            // Site reply: a literal "anyType{}" code counts as empty, and CodigoInterno must parse
            // as an integer, otherwise the catch logs it. A known site (code present and id above
            // 0) starts or ends a visit keyed by CodigoAlternativo.
            if(intent.getStringExtra("InfoSitio") != null){
                if(intent.getStringExtra("InfoSitio").equals("1"))
                {
                    String sCodigo = intent.getStringExtra("Codigo");
                    if(sCodigo.equals("anyType{}")) sCodigo = "";
                    String sDescripcion = intent.getStringExtra("Descripcion");
                    String sCodigoI = intent.getStringExtra("CodigoInterno");
                    Integer idSitio = Integer.parseInt(sCodigoI);
                    TextView info = (TextView)findViewById(R.id.txtWs);
                    info.setText( getString(R.string.lb_sitio) + ": " + sCodigo + " : " + sDescripcion);
                    if(!sCodigo.equals("") && idSitio > 0){
                        GuardarServicio(intent.getStringExtra("CodigoAlternativo"));
                    }
                }
            } else if(intent.getStringExtra("GuardarServicio") != null){
                // Save reply: shows the saved flag and the message.
                if(intent.getStringExtra("GuardarServicio").equals("1"))
                {
                    String sMensaje = intent.getStringExtra("Mensaje");
                    String sGuardado = intent.getStringExtra("Guardado");
                    TextView info = (TextView)findViewById(R.id.txtWs);
                    info.setText( getString(R.string.msg_guardar_servicio) + ".: " + sGuardado + "; " + sMensaje);
                    // A failed save hides the observations field and the hour button.
                    if(sGuardado.equals("false")) {
                        TextView txtObserv = (TextView)findViewById(R.id.txtObserv);
                        txtObserv.setText("");
                        txtObserv.setVisibility(View.GONE);
                        Button btHorario = (Button)findViewById(R.id.btHora);
                        btHorario.setVisibility(View.GONE);
                    }
                    // Salida = 1 drops the local visit.
                    if(intent.getStringExtra("Salida").equals("1"))
                        objServ = null;
                }
            } else if(intent.getStringExtra("parametros_actualizados") != null){
                if(intent.getStringExtra("parametros_actualizados").equals("1"))
                {
                    // Reloads the parameters on the UI thread, without restart.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ParametrosCleanTEC();
                        }
                    });
                }
            } else if(intent.getStringExtra("ImeiValido") != null) {
                if(intent.getStringExtra("ImeiValido").equals("1"))
                {
                    String numTlf = getApp().dbFunc().ValorParametro(SqlKeys.Term_NumTelefono);
                    String strValImei = "IMEI: " + _imei;
                    if(!numTlf.equals(""))
                        strValImei = strValImei + " [" + numTlf + "]";
                    TextView lbImei = (TextView) findViewById(R.id.lbImei);
                    // Anything other than "1" in Valido adds the not-registered marker and clears
                    // _termReg.
                    if(!intent.getStringExtra("Valido").equals("1")){
                        strValImei += " (NO REGISTRADO)";
                        _termReg = false;
                    }else
                        _termReg = true;
                    lbImei.setText(strValImei);
                }
            } else if(intent.getStringExtra("Asociar_TagSitio") != null){
                // A confirmed tag-to-site association is stored locally.
                if(intent.getStringExtra("Asociado").equals("1"))
                {
                    String strTag = intent.getStringExtra("CodigoTag");
                    int idSitio = intent.getIntExtra("IdSitio", 0);
                    getApp().dbFunc().Asociar_TagSitio(strTag, idSitio);
                }
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error MensajeWebService." ,ex, true);
        }
    }

    public void NotificacionToast( String mensaje)
    {
        try{
            // Empty messages are not shown.
            if(mensaje.equals(""))
                return;
            Toast.makeText(getApplicationContext(),
                    mensaje,Toast.LENGTH_LONG).show();
        }catch (Exception ex)
        {
            getApp().Log().LogError("Error NotificacionToast.", ex);
        }
    }

    private void GuardarServicio( String TNfc )
    {
        try{
            // An empty tag code does nothing.
            if(TNfc.equals("")) return;
            Boolean bEntrada = true;
            // A visit starts (bEntrada) when none is open, when the tag differs from the open one,
            // or when the open one already has an exit dated 2013 or later. Otherwise this read is
            // the exit of the open visit.
            if(objServ == null)
                objServ=new ObjServicio();
            else if(!objServ.TNfc.equals(TNfc))
                objServ=new ObjServicio();
            else{
                Calendar c = Calendar.getInstance();
                c.setTime(objServ.HFin);
                if(c.get(Calendar.YEAR) >= 2013){
                    objServ=new ObjServicio();
                }else{
                    bEntrada = false;
                    //Evitar registro rápido.
                    if(SystemClock.elapsedRealtime() - _lastServ < 5005)
                        return;
                }
            }
            _lastServ = SystemClock.elapsedRealtime();
            if(bEntrada){
                // The current time is shifted by the zone offset. Example: at UTC+1 the offset is
                // 3 600 000 ms, so the stored Date reads one hour later than the real instant.
                TimeZone tz = TimeZone.getDefault();
                Date now = new java.util.Date();
                int offsetFromUtc = tz.getOffset(now.getTime());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MILLISECOND, offsetFromUtc);
                objServ.HIni = c.getTime();
                objServ.Imei = _imei;
                objServ.TNfc = TNfc;
                TextView txtObserv = (TextView)findViewById(R.id.txtObserv);
                txtObserv.setText("");
                txtObserv.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Button btHorario = (Button)findViewById(R.id.btHora);
                btHorario.setVisibility(View.VISIBLE);
                btHorario.setText(getString(R.string.lb_entrada) + ": " + sdf.format(now));
                // Tints the hour button with a fixed additive colour; entry and exit use different
                // colours.
                btHorario.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x0077FF00));
            }else{
                TimeZone tz = TimeZone.getDefault();
                Date now = new java.util.Date();
                int offsetFromUtc = tz.getOffset(now.getTime());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MILLISECOND, offsetFromUtc);
                objServ.HFin = c.getTime();
                TextView txtObserv = (TextView)findViewById(R.id.txtObserv);
                objServ.Observ = txtObserv.getText().toString();
                txtObserv.setText("");
                txtObserv.setVisibility(View.GONE);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Button btHorario = (Button)findViewById(R.id.btHora);
                btHorario.setVisibility(View.VISIBLE);
                btHorario.setText(getString(R.string.lb_salida) + ": " + sdf.format(now));
                btHorario.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00FF2000));
            }
            if(wsClt == null)
                wsClt = new CleanTECWS(getApplicationContext());
            wsClt.GuardarServicio(objServ,true);
            // The app object keeps an open entry and is cleared after an exit.
            if(bEntrada) {
                getApp().Set_ObjetoServico(objServ);
            }else{
                getApp().Set_ObjetoServico(null);
            }
        }catch (Exception ex)
        {
            getApp().Log().LogError("Error Mail.GuardarServicio." ,ex, true);
        }
    }

    private void resolveIntent(Intent intent) {
        try{
            String action = intent.getAction();
            // Only the three NFC discovery actions are handled; any other intent is ignored.
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                if (_disable_nfc) return;   //El dispositivo ha sido deshabilitado.
                //No se permitirá efectuar registros sino hay un fichaje de empleado pendiente.
                if(_bloqAccSinFichEmpl && !_conFichjEntd) return; //No se permitirá.
                //Evitar lecturas rápidas de errores de lectura
                if(_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return;
                _ultLectTarj = SystemClock.elapsedRealtime();
                // nfcPars extracts the tag code from the intent, which then goes to the shared
                // interpreter flagged as NFC.
                String strTNfc = getApp().nfcPars().procesarIntent(intent);
                //Se introduce en rutina global.
                InterpretarCodigoBarras(strTNfc, true);
            }
        }catch (Exception e){
            getApp().Log().LogError("Error MainActivity.resolveIntent." ,e, true);
        }
    }

    private void InterpretarCodigoBarras( String sCodBarra)
    {
        // Overload chain: missing arguments become an empty alternative code and false for NFC.
        InterpretarCodigoBarras(sCodBarra, "");
    }

    private void InterpretarCodigoBarras( String sCodBarra, boolean bNFC)
    {
        InterpretarCodigoBarras(sCodBarra, "", bNFC);
    }

    private void InterpretarCodigoBarras( String sCodBarra, String sCodAlt )
    {
        InterpretarCodigoBarras(sCodBarra, sCodAlt, false);
    }

        //sCodAlt  informar alternativo. (Texto del QR).  //Se recibe código informado en el QR.
    private void InterpretarCodigoBarras( String sCodBarra, String sCodAlt, boolean bNFC )
    {
        try{
            // Nothing happens for an empty code, or while the pending list, the clock-in screen or
            // the completed list is open.
            if(sCodBarra == null || sCodBarra.equals("") )
                return;
            if(_act_LServPend)
                return;
            if(_act_FichajeEmpl)    //Se está capturando el código de un empleado para el fichaje.
                return;
            if(_act_LServComp)
                return;
            // _abrir1SvPendNfc opens the first pending service found at the site. With none, or an
            // unknown site, control falls through to the creation steps below.
            if(_abrir1SvPendNfc){
                // IdSitio_CodigoBarras resolves the site, and optionally a service type, from the
                // main or the alternative code; null or an id ≤ 0 means no known site.
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0){
                    List<rowTable> listSSPend;
                    if(oSitio.TipoServicio > 0)
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio, oSitio.TipoServicio);
                    else
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio);
                    if (listSSPend != null) {
                        if (listSSPend.size() >= 1 ) {
                            ActualizarPosicionGps();
                            //Se abre directamente el primer servicio pendiente.
                            rowTable rowSP = listSSPend.get(0);
                            MostrarServicioPendiente(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"));
                            return;
                        }
                    }
                }
            }else if(_cSvPendNfc || _cerr1SvPendNfc){
                //Al leer la tarjeta NFC, si hay un solo servicio pendiente que coincida con el sitio, se cierra directamente.
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0) {
                    List<rowTable> listSSPend;
                    if (oSitio.TipoServicio > 0)
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio, oSitio.TipoServicio, _cSvPendNfcNoFut);
                    else
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio, _cSvPendNfcNoFut);
                    if (listSSPend != null) {
                        // Example: two services pending at a site. With _cerr1SvPendNfc the first
                        // one is handled; with only _cSvPendNfc the list opens under
                        // rqCode_CerServPend.
                        if (listSSPend.size() == 1 || (listSSPend.size() > 1 && _cerr1SvPendNfc)) { //Se añade si está activa opción de cerrar 1 servicio pendiente.
                            ActualizarPosicionGps();
                            rowTable rowSP = listSSPend.get(0);
                            //Revisar si tiene cuestionario asignado.
                            if (getApp().dbFunc().ServicioPendConCuestionario(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"))) {
                                MostrarServicioPendiente(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"));
                                return;
                            }
                            //Se finaliza el servicio directamente.
                            if (_app.dbFunc().FinalizarServicioPendiente(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"), true)) {
                                String strMens = getResources().getString(R.string.msg_servicio_pendiente_finalizado) + "\n"
                                    + _app.dbFunc().texto_Sitio(oSitio.IdSitio);
                                _app.myToast(strMens);
                                getApp().SonidoNotificacion();
                            }
                            // Returns even when finalising fails, so no new service is created for
                            // this read.
                            return;
                        }else if(listSSPend.size() > 1){
                            MostrarLServiciosPendientes(rqCode_CerServPend, oSitio.IdSitio, oSitio.TipoServicio);
                            return;
                        }else if(listSSPend.size() == 0){
                            List<rowTable> listSSEspr;
                            listSSEspr = getApp().dbFunc().Ids_ServicosEnEspera_Sitio(oSitio.IdSitio, oSitio.TipoServicio);
                            if(listSSEspr != null && listSSEspr.size() > 0){
                                MostrarAltaServicio(listSSEspr.get(0).getInt("IdTarea"), true);
                                return;
                            }
                        }
                    }
                }
            }

            // One-read creation: saves a service straight away when a type is known, from the site
            // or from _tipServDef. If the save fails, the read falls through to the interval check
            // and the form.
            if(_crearNfc1Lect) {
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0){
                    if(oSitio.TipoServicio > 0 || _tipServDef > 0){
                        ActualizarPosicionGps();
                        if(oSitio.TipoServicio > 0) {
                            if(CrearServicioNfc(oSitio.IdSitio, oSitio.TipoServicio))
                                return;
                        } else {  //Si el sitio no tiene tipo de servicio, usaremos el que tenga definido por defecto.
                            if(CrearServicioNfc(oSitio.IdSitio, _tipServDef))
                                return;
                        }
                    }
                }
            }
            //Se debe verificar el intervalo desde el último servicio registrado en el sitio.
            if(_intvNfc_NewSvc > 0){
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0) {
                    Date dUltServ = getApp().dbFunc().UlimtaHora_ServicioRegistrado(oSitio.IdSitio);
                    // The FechaVacia date counts as no previous service.
                    if (dUltServ != null && !dUltServ.equals((new FechaVacia()).getDate())) {
                        long diff = (new java.util.Date()).getTime() - dUltServ.getTime();
                        long diffM = diff / 1000 / 60;
                        if(diffM < _intvNfc_NewSvc){
                            String strMens = getResources().getString(R.string.msg_no_transcurrido_intervalo) + "; " + String.valueOf(_intvNfc_NewSvc);
                            getApp().myToast(strMens);
                            getApp().SonidoNotificacion();
                            return;
                        }
                    }
                }
            }
            // Default: open the new-service form with the code as its tag and the current elapsed
            // time.
            MostrarAltaServicio(-1, sCodBarra, SystemClock.elapsedRealtime());
        }catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.InterpretarCodigoBarras." ,ex, true);
        }
    }

    //Muestra el bóton para actualizar aplicación.
    private void MostrarBotonUpdate()
    {
        try{
            // Shows the update button unless its start option is switched off.
            Button btUpdteApk = (Button)findViewById(R.id.btUpdateApk);
            if(btUpdteApk != null) {
                btUpdteApk.setVisibility(View.VISIBLE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ActualizarAplicacion"))
                    btUpdteApk.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error MainActivity.MostrarBotonUpdate." ,ex, true);
        }
    }

    private void ParametrosCleanTEC( )
    {
        ParametrosCleanTEC(false);
    }

	private void ParametrosCleanTEC(boolean reiniciar)
	{
		try 
		{
			// Does nothing until a database is loaded.
			if (getApp().DBVersion()<= 0) return;

			//Si cambia el flag de bloqueo, revisar el acceso según el fichaje de entrada.
			boolean b = _bloqAccSinFichEmpl;
			_bloqAccSinFichEmpl = false;
			//Comprobar integridad ParametroValores(Codigo=CodEmpleado X Identificar)
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)) {
				if ((getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0) || (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmplIdentificar))) {
					if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloquearAccSinFichajeEmpleado)) {
						_bloqAccSinFichEmpl = true;
					}
				}
			}

			// Only a change rechecks the entry clock-in; reiniciar decides whether the buttons are
			// redrawn or only _conFichjEntd is updated.
			if (b != _bloqAccSinFichEmpl) ComprobarBloqAccFichajeEntrada(true, reiniciar);


			boolean b2 = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);
			if(b2 != _disable_nfc){
				_disable_nfc = b2;
			}

			b2 = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_qr);
            if(b2 != _disable_qr){
                _disable_qr = b2;
            }

			//Comprobar parámetro general de creación de servicios
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios) || getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_OtrosServicios)) {
				_crear_servc = true;
			}
			else {
                _crear_servc = false;
			}

			//Gestionar los botones que muestra...
			boolean b_ocultar = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_no_ocultar_app);
			Button btOcultar = ((Button) findViewById(R.id.btOcultar));
			// The hide button changes only when the flag changes; the start option and
			// Term_NoBot_OcultApp below can then override it.
			if(b_ocultar != _no_ocultar_app){
				_no_ocultar_app = b_ocultar;
				if(_no_ocultar_app){
					btOcultar.setVisibility(View.GONE);
				}
				else{
					btOcultar.setVisibility(View.VISIBLE);
				}
			}
			if (((btOcultar) != null) && (!getApp().dbFunc().OpcionInicio_Habilitada("Ocultar")))
			{
				btOcultar.setVisibility(View.GONE);
			}

			Button btConfig = ((Button) findViewById(R.id.btConfig));
			b_ocultar = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_ocultar_bt_config);
			if(b_ocultar != _no_bt_config){
				_no_bt_config = b_ocultar;
			}
			if (btConfig != null)
			{
				// The settings button follows the no-settings parameter, then its start option.
				if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_Ajustes)) btConfig.setVisibility(View.GONE);
				else btConfig.setVisibility(View.VISIBLE);
				if (!getApp().dbFunc().OpcionInicio_Habilitada("Ajustes")) btConfig.setVisibility(View.GONE);
			}

			Button btListaServicios = ((Button) findViewById(R.id.btListaServicios));
			if (btListaServicios != null)
			{
				//Si no se permite crear servicios, no mostrar el botón.
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_ListServ)) || (! _crear_servc )) {
					btListaServicios.setVisibility(View.GONE);
				} else {
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd)) {
						btListaServicios.setVisibility(View.GONE);
					} else {
						btListaServicios.setVisibility(View.VISIBLE);
					}
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaServicios")) btListaServicios.setVisibility(View.GONE);
				//Cambiar el Texto del botón si se ha modificado en los parámetros.
				String sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonListServc);
				if (!sValorPar.equals("")) btListaServicios.setText(sValorPar); else btListaServicios.setText(getResources().getString(R.string.lb_lista_servicios));
			}

			if (btOcultar != null)
			{
				if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_OcultApp)) btOcultar.setVisibility(View.GONE);
				else btOcultar.setVisibility(View.VISIBLE);
			}

			try {
				if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
					_soporta_nfc = true;
				}
			} catch (Exception e) {
				getApp().Log().LogError("Error MainActivity.SoporteNfc.", e);
			}

			Button btAltaServicio = ((Button) findViewById(R.id.btAltaServicio));
			boolean b3 = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_ocultar_bt_altaserv);
			// When the hide flag has changed, it is evaluated first: NFC usable, barcode replacing
			// NFC, no creation, then the lock. Otherwise creation is checked first. Both orders
			// give hidden as soon as any rule applies.
			if(b3 != _no_alta_serv) {
				_no_alta_serv = b3;
				if (_no_alta_serv && _soporta_nfc && !_disable_nfc) {
					btAltaServicio.setVisibility(View.GONE);
				} else if (_no_alta_serv && (!_soporta_nfc || _disable_nfc)
						&& getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) { //APP_DEBUG: Barcode
					btAltaServicio.setVisibility(View.GONE);
				} else if(!_crear_servc){
					btAltaServicio.setVisibility(View.GONE);
				}
				else{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd)) {
						btAltaServicio.setVisibility(View.GONE);
					} else {
						btAltaServicio.setVisibility(View.VISIBLE);
					}
				}
			}
			else {
				//Si no se permite crear servicios, no mostrar el botón.
				if(!_crear_servc){
					btAltaServicio.setVisibility(View.GONE);
				}
				else if (_no_alta_serv && _soporta_nfc && !_disable_nfc) {
					btAltaServicio.setVisibility(View.GONE);
				} else if (_no_alta_serv && (!_soporta_nfc || _disable_nfc)
						&& getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) { //APP_DEBUG: Barcode
					btAltaServicio.setVisibility(View.GONE);
				} else if ((_bloqAccSinFichEmpl) && (!_conFichjEntd)) {
					btAltaServicio.setVisibility(View.GONE);
				} else {
					btAltaServicio.setVisibility(View.VISIBLE);
				}
			}

			// The start option can always hide the new-service button in the end.
			if (!getApp().dbFunc().OpcionInicio_Habilitada("RegistrarServicio")) btAltaServicio.setVisibility(View.GONE);
			//Cambiar el Texto del botón si se ha modificado en los parámetros.
			String sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonAltServc);
			if (!sValorPar.equals("")) btAltaServicio.setText(sValorPar); else btAltaServicio.setText(getResources().getString(R.string.lb_alta_servicio));

			//Comprobar cambios en Intervalos de Envío de Posición de Vehículo
			int nFreqEvnPos = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FreqPosicionGps);
			// Stored for CerrarAplicacion, which keeps the app alive when the frequency is above
			// zero.
			if (nFreqEvnPos != _freqEvnPos)
			{
				_freqEvnPos = nFreqEvnPos;
			}

			// Read on every call, but buttons are only rescaled in onCreate, so a new value shows
			// from the next creation.
			_EscBot = getApp().dbFunc().ValorDoubleParametro(SqlKeys.Term_EscalaBotInicio); //ScaledY
			_BotFontSize = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_BotonesInicio_FontSize); //Title Size.

			// Reapplies every button rule with the refreshed flags.
			ComprobarBotonFichaje();
			ComprobarBotonFichajeIdetif();
			ComprobarBotonServPendientes();
			ComprobarBotonPartesServPendientes();
			ComprobarBotonListaPartesServ();
			ComprobarBotonCargaDescarga();
			ComprobarBotonListaCargasDescargas();
			ComprobarBotonLServCompl();
			ComprobarBotonFinServc();
			ComprobarBotonAsignServc();
			ComprobarBotonAsignEmpldServc();
			ComprobarBotonbtAsocTagEmpld();
			ComprobarBotonEntregaProductos();
			ComprobarBotonCerrarIncd();
			ComprobarBotonLServCompl();
			ComprobarBotonLFichajes();
			ComprobarBotonHistFichajes();
			ComprobarBotonRevisarFichajes();
			ComprobarBotonPlanos();
			ComprobarBotonRecorridos();
			ComprobarBotonRegistrarHuellas();
			ComprobarParteServicioAmpliado();
			ComprobarBotonFicherosEmpleado();

			Button btCerrar = ((Button) findViewById(R.id.btCerrar));
			if ((btCerrar != null) && (!getApp().dbFunc().OpcionInicio_Habilitada("Cerrar"))) btCerrar.setVisibility(View.GONE);
			else if (btCerrar != null) btCerrar.setVisibility(View.VISIBLE);

			//Mostrar también con qué número de teléfono se ha registrado el terminal
			sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.Term_NumTelefono);
			// The IMEI label is rewritten only when a phone number is configured.
			if (!sValorPar.equals(""))
			{
				String str = "IMEI: " + _imei;
				if (!sValorPar.equals("")) str = str + " [" + sValorPar + "]";
				if (!_termReg)
				{
					str += " (NO REGISTRADO)";
				}
				((TextView) findViewById(R.id.lbImei)).setText(str);
			}


			//Imagen Logo APP: si no hay imagen de cabecera configurada, cargar el logo indicado.
			if (!CargarLogoApp(getApp().dbFunc().ValorParametroXml(SqlKeys.wsad_cabecera_imagen)))
			{
				sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.wsad_logo_imagen);

				// A changed logo name reloads the logo; an unchanged name keeps the current image.
				if (!sValorPar.equals(_logoApp))
				{
					_logoApp = sValorPar;
					CargarLogoApp();
				}
			}

			_abrir_1servpend = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_1ServPend_AbrirDirect);
			_cSvPendNfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarServPendNFC);
			_cSvPendNfcNoFut = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarServPendNFCNoFuturos);
			// Each NFC closing mode needs pending services to be enabled.
			if (_cSvPendNfc) { //Requiere Servicios Pendientes activos.
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) _cSvPendNfc = false;
			}
			_cerr1SvPendNfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarPrimerServPendNFC);
			if (_cerr1SvPendNfc) { //Requiere Servicios Pendientes activos.
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) _cerr1SvPendNfc = false;
			}
			_abrir1SvPendNfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AbrirPrimerServPendNFC);
			if (_abrir1SvPendNfc) { //Requiere Servicios Pendientes activos.
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) _abrir1SvPendNfc = false;
			}
			_botBack = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_BotBackMain);
			_tipServDef = _app.dbFunc().ValorIntParametro(SqlKeys.TiposServicios);
			_crearNfc1Lect = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CrearServcNfc1Lect);
			_bloqSvcSinLoc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz);

			CuentaServiciosPendientes();
			CuentaPartesServiciosPendientes();

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps)){
				TextView tvgps = (TextView)findViewById(R.id.txGps);
				if (tvgps != null){
					tvgps.setVisibility(View.GONE);
				}
			}

			// Interval between services at a site by tag, in minutes.
			_intvNfc_NewSvc = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_Servc_IntervNfc_NuevoServc);

		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ParametrosCleanTEC.", e, true);
		}
	}

	private void ComprobarBotonFichaje()
	{
		try
		{
			//Comprobación botón Fichajes: Tener en cuenta también el parámetro Activo_PartesTrabajo.
			Button btFichajeEmpleado = ((Button) findViewById(R.id.btFichajeEmpleado));
			Button btParteTrabajo = ((Button) findViewById(R.id.btParteTrabajo));

			LinearLayout lyLFich = (LinearLayout)findViewById(R.id.botonesFichajes); // APP_DEBUG: Botones apilados vert.

			// With neither work parts nor employee clock-in active, the whole stacked group is
			// hidden when the layout has it; otherwise the two buttons are hidden.
			if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)) && (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)))
			{
				if (lyLFich != null){ //APP_DEBUG: Botones apilados vert.
					lyLFich.setVisibility(View.GONE);
				}
				else{
					if (btFichajeEmpleado != null) btFichajeEmpleado.setVisibility(View.GONE);
					if (btParteTrabajo != null) btParteTrabajo.setVisibility(View.GONE);
				}
			}
			else
			{
				// The clock-in button needs employee clock-in plus an employee code or
				// identification mode; showing it also shows its group.
				if (btFichajeEmpleado != null)
				{
					//Comprobación código interno empleado (CodEmpleado) o fichaje por identificación.
					if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado))
							&& ((getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0) || (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmplIdentificar))))
					{
						btFichajeEmpleado.setVisibility(View.VISIBLE);
						if (lyLFich != null){
							lyLFich.setVisibility(View.VISIBLE); //APP_DEBUG: Botones apilados vert.
						}
					}
					else
					{
						btFichajeEmpleado.setVisibility(View.GONE);
					}
				}
				if (btParteTrabajo != null)
				{
					// The work-part button needs work parts active and is hidden under the lock
					// without an open entry clock-in.
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo))
					{
						btParteTrabajo.setVisibility(View.GONE);
					}
					else
					{
						if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
						{
							btParteTrabajo.setVisibility(View.GONE);
						}
						else
						{
							btParteTrabajo.setVisibility(View.VISIBLE);
						}
						if (lyLFich != null){ //APP_DEBUG: Botones apilados vert.
							lyLFich.setVisibility(View.VISIBLE);
						}
					}

				}
			}

			// Start options switch off either button last.
			if (btFichajeEmpleado != null)
			{
				if ((!getApp().dbFunc().OpcionInicio_Habilitada("FichajeEmpleado"))) btFichajeEmpleado.setVisibility(View.GONE);
			}

			if (btParteTrabajo != null)
			{
				if ((!getApp().dbFunc().OpcionInicio_Habilitada("PartesTrabajo"))) btParteTrabajo.setVisibility(View.GONE);
			}

		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonFichaje.", e, true); 
		}
	}

	private void ComprobarBotonFichajeIdetif()
	{
		try
		{
			//Comprobación botón Fichaje por identificación de empleado.
			Button btFichajeIdentif = ((Button) findViewById(R.id.btFichajeIdentif));
			if ((btFichajeIdentif != null))
			{
				// Identification clock-in follows its own parameter.
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpldIdentif)))
				{
					btFichajeIdentif.setVisibility(View.GONE);
				}
				else
				{
					btFichajeIdentif.setVisibility(View.VISIBLE);
				}

				Button btLPartesFichajes = ((Button) findViewById(R.id.btLPartesFichajes));
				LinearLayout lyLFich2 = (LinearLayout)findViewById(R.id.botonesFichajes2);
				// The second stacked row is shown while either of its two buttons is visible.
				if ((btLPartesFichajes != null) && (lyLFich2 != null))
				{
					if ((btLPartesFichajes.getVisibility() == View.VISIBLE) || (btFichajeIdentif.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLFich2.setVisibility(View.VISIBLE);
					}
					else{
						lyLFich2.setVisibility(View.GONE); //APP_DEBUG: Botones apilados vert.
					}
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("FichajeIdentificar")) btFichajeIdentif.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonFichajeIdentif.", e, true); 
		}
	}

	private void ComprobarBotonServPendientes()
	{
		try
		{
			//Comprobación botón Servicios Pendientes
			Button btCompletarServicio = ((Button) findViewById(R.id.btCompletarServicio));
			if ((btCompletarServicio != null))
			{
				// Pending services need the module active and no lock without an entry clock-in.
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)))
				{
					btCompletarServicio.setVisibility(View.GONE);
				}
				else
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btCompletarServicio.setVisibility(View.GONE);
					}
					else
					{
						btCompletarServicio.setVisibility(View.VISIBLE);
					}
				}
				if (!getApp().dbFunc().OpcionInicio_Habilitada("ServiciosPendientes")) btCompletarServicio.setVisibility(View.GONE);

				Button btLPlanos = ((Button) findViewById(R.id.btLPlanos));
				LinearLayout lyLFichComplServ = (LinearLayout)findViewById(R.id.lyLFichComplServ);
				// The row shared with the plans button is shown while either of the two is
				// visible.
				if ((btLPlanos != null) && (lyLFichComplServ != null))
				{
					if ((btLPlanos.getVisibility() == View.VISIBLE) || (btCompletarServicio.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLFichComplServ.setVisibility(View.VISIBLE);
					}
					else{
						lyLFichComplServ.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonServPendientes.", e, true); 
		}
	}

	private void ComprobarBotonPartesServPendientes()
	{
		try
		{
			//Comprobación botón Lista Partes de Servicios Pendientes. Dependerá de si tenemos habilitados Partes Servicios + Comprobación servicios pendientes.
			Button btLPartesServiciosPendientes = ((Button) findViewById(R.id.btLPartesServiciosPendientes));
			if ((btLPartesServiciosPendientes != null))
			{
				// Needs both service parts and pending services active.
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) && (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)))
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btLPartesServiciosPendientes.setVisibility(View.GONE);
					}
					else
					{
						btLPartesServiciosPendientes.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					btLPartesServiciosPendientes.setVisibility(View.GONE);
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("PartesServiciosPendientes")) btLPartesServiciosPendientes.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonPartesServPendientes.", e, true); 
		}
	}

	private void ComprobarBotonListaPartesServ()
	{
		try
		{
			//Comprobación botón Lista Partes de Servicios. Ver condiciones mostrar.
			Button btListaPartesServicios = ((Button) findViewById(R.id.btListaPartesServicios));
			if ((btListaPartesServicios != null))
			{
				// Same rule as the pending parts button, with its own start option.
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) && (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)))
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btListaPartesServicios.setVisibility(View.GONE);
					}
					else
					{
						btListaPartesServicios.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					btListaPartesServicios.setVisibility(View.GONE);
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaPartesServicios")) btListaPartesServicios.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonListaPartesServ.", e, true); 
		}
	}

	private void ComprobarBotonCargaDescarga()
	{
		try
		{
			//Comprobación botón Carga/Descarga
			Button btCargaDescarga = ((Button) findViewById(R.id.btCargaDescarga));
			if ((btCargaDescarga != null))
			{
				// Loading needs the module active, no lock without an entry clock-in, and a
				// vehicle assigned to the terminal.
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_CargasDescargas)))
				{
					btCargaDescarga.setVisibility(View.GONE);
				}
				else
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btCargaDescarga.setVisibility(View.GONE);
					}
					else
					{
						//Sin un Código Interno Vehículo válido, no se muestra el botón.
						if (getApp().dbFunc().CodigoInternoVehiculoTerminal() <= 0)
						{
							btCargaDescarga.setVisibility(View.GONE);
						}
						else
						{
							btCargaDescarga.setVisibility(View.VISIBLE);
						}
					}
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("CargarDescargar")) btCargaDescarga.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonCargaDescarga.", e, true); 
		}
	}

	private void ComprobarBotonListaCargasDescargas()
	{
		try
		{
			//Comprobación botón Lista Cargas/Descargas
			Button btListaCargasDescargas = ((Button) findViewById(R.id.btListaCargasDescargas));
			if ((btListaCargasDescargas != null))
			{
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_CargasDescargas)))
				{
					btListaCargasDescargas.setVisibility(View.GONE);
				}
				else
				{
					//Si sólo tenemos permiso para consultar, ocultaremos el botón directamente.
					if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CargasDescargas_SoloConsulta))
					{
						btListaCargasDescargas.setVisibility(View.GONE);
					}
					else
					{
						if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
						{
							btListaCargasDescargas.setVisibility(View.GONE);
						}
						else
						{
							//Sin un Código Interno Vehículo válido, no se muestra el botón.
							if (getApp().dbFunc().CodigoInternoVehiculoTerminal() <= 0)
							{
								btListaCargasDescargas.setVisibility(View.GONE);
							}
							else
							{
								btListaCargasDescargas.setVisibility(View.VISIBLE);								
							}
						}
					}
				}
				
				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaCargasDescargas")) btListaCargasDescargas.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonListaCargasDescargas.", e, true); 
		}
	}

	private void ComprobarBotonLServCompl()
	{
		try
		{
			//Comprobación botón Lista Servicios Completados
			Button btLServiciosCompletados = ((Button) findViewById(R.id.btLServiciosCompletados));
			if ((btLServiciosCompletados != null))
			{
				// Completed services follow their parameter and the lock.
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados)) btLServiciosCompletados.setVisibility(View.GONE);
				else
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btLServiciosCompletados.setVisibility(View.GONE);
					}
					else
					{
						btLServiciosCompletados.setVisibility(View.VISIBLE);
					}
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaServiciosCompletados")) btLServiciosCompletados.setVisibility(View.GONE);

				Button btFinalizarServicios = ((Button) findViewById(R.id.btFinalizarServicios));
				LinearLayout lyLSCompFinServ = (LinearLayout)findViewById(R.id.lyLSCompFinServ);
				// The completed/finish row is shown while either button is visible.
				if ((btFinalizarServicios != null) && (lyLSCompFinServ != null))
				{
					if ((btLServiciosCompletados.getVisibility() == View.VISIBLE) || (btFinalizarServicios.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLSCompFinServ.setVisibility(View.VISIBLE);
					}
					else{
						lyLSCompFinServ.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonLServCompl.", e, true); 
		}
	}


	private void ComprobarBotonLFichajes()
	{
		try
		{
			//Comprobación botón Lista Fichajes
			Button btLPartesFichajes = ((Button) findViewById(R.id.btLPartesFichajes));
			if ((btLPartesFichajes != null))
			{
				// Needs work parts and the parts-list parameter.
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)) && (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ListaPartesFichajes)))
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btLPartesFichajes.setVisibility(View.GONE);
					}
					else
					{
						btLPartesFichajes.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					btLPartesFichajes.setVisibility(View.GONE);
				}
				
				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaPartesTrabajo")) btLPartesFichajes.setVisibility(View.GONE);

				Button btFichajeIdentif = ((Button) findViewById(R.id.btFichajeIdentif));
				LinearLayout lyLFich2 = (LinearLayout)findViewById(R.id.botonesFichajes2);

				// Redraws the second stacked row from its two buttons.
				if ((btFichajeIdentif != null) && (lyLFich2 != null))
				{
					if ((btLPartesFichajes.getVisibility() == View.VISIBLE) || (btFichajeIdentif.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLFich2.setVisibility(View.VISIBLE);
					}
					else{
						lyLFich2.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonLFichajes.", e, true); 
		}
	}

    /// COMPROBAR QUE APARECEN LOS BOTONES NECESARIOS DEPENDIENDO DE LOS PARÁMETROS DE CONFIGURACIÓN
    /// Buscar parámetros con el nombre Term_xxxx para ver la relación entre parámetros y botónes
    private void ComprobarBotonHistFichajes() {
        try {
            Button btHistFichj = (Button) findViewById(R.id.btLHistFichj);
            if (btHistFichj == null)
                return;

            // History needs work parts and the load-parts parameter.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo) &&
                getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPartesTrabajo)) {
                if (_bloqAccSinFichEmpl && !_conFichjEntd)
                    btHistFichj.setVisibility(View.GONE);
                else
                    btHistFichj.setVisibility(View.VISIBLE);
            } else
                btHistFichj.setVisibility(View.GONE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("HistoricoFichajes"))
                btHistFichj.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonHistFichajes.", ex, true);
        }
    }

    private void ComprobarBotonRevisarFichajes() {
        try {
            Button boton = (Button) findViewById(R.id.btRevisarFicajes);
            if (boton == null)
                return;

            // Review needs the review parameter, with no lock without an entry clock-in.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ComprobacionFichajes))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("RevisionFichajes"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonRevisarFichajes.", ex, true);
        }
    }

    private void ComprobarBotonPlanos() {
        try {
            Button boton = (Button) findViewById(R.id.btLPlanos);
            if (boton == null)
                return;

            // Plans need the plans-and-scopes parameter; afterwards the shared row with pending
            // services is redrawn.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Planos_Ambitos))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("Planos"))
                boton.setVisibility(View.GONE);

            // Barra separadora LY
            Button btCompletarServicio = (Button) findViewById(R.id.btCompletarServicio);
            LinearLayout lyLFichComplServ = (LinearLayout) findViewById(R.id.lyLFichComplServ);
            if (btCompletarServicio != null && lyLFichComplServ != null) {
                if (btCompletarServicio.getVisibility() == View.VISIBLE ||
                        boton.getVisibility() == View.VISIBLE)
                    lyLFichComplServ.setVisibility(View.VISIBLE);
                else
                    lyLFichComplServ.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonPlanos.", ex, true);
        }
    }

    private void ComprobarBotonRecorridos() {
        try {
            Button boton = (Button) findViewById(R.id.btSelRecorrido);
            if (boton == null)
                return;

            // The route button follows the route-filter parameter and the lock.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("SeleccionarRecorrido"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonRecorridos.", ex, true);
        }
    }

    private void ComprobarBotonFicherosEmpleado() {
        try {
            Button boton = (Button) findViewById(R.id.btFicherosEmpld);
            if (boton == null)
                return;

            // The employee-files button follows its parameter only, not the lock.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado))
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("FicherosEmpleados"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonFicherosEmpleado.", ex, true);
        }
    }

    private void ComprobarBotonFinServc() {
        try {
            Button boton = (Button) findViewById(R.id.btFinalizarServicios);
            if (boton == null)
                return;
            // The finish button follows its parameter and the lock, then redraws its shared row.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FinalizarServicios))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("FinalizarServicios"))
                boton.setVisibility(View.GONE);

            // Barra separadora LY
            Button btLServiciosCompletados = (Button) findViewById(R.id.btLServiciosCompletados);
            LinearLayout lyLSCompFinServ = (LinearLayout) findViewById(R.id.lyLSCompFinServ);
            if (btLServiciosCompletados != null && lyLSCompFinServ != null) {
                if (boton.getVisibility() == View.VISIBLE ||
                        btLServiciosCompletados.getVisibility() == View.VISIBLE)
                    lyLSCompFinServ.setVisibility(View.VISIBLE);
                else
                    lyLSCompFinServ.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonFinServc.", ex, true);
        }
    }

    private void ComprobarBotonAsignServc() {
        try {
            Button boton = (Button) findViewById(R.id.btAsignarServicios);
            if (boton == null)
                return;
            // Assign services follows its parameter and the lock.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarServPend))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("AsignarServicios"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonAsignServc.", ex, true);
        }
    }

    private void ComprobarBotonAsignEmpldServc() {
        try {
            Button boton = (Button) findViewById(R.id.btAsignServcEmpld);
            if (boton == null)
                return;
            // Online assignment to employees follows its parameter and the lock; it has no start
            // option.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonAsignEmpldServc.", ex, true);
        }
    }

    private void ComprobarBotonbtAsocTagEmpld() {
        try {
            Button boton = (Button) findViewById(R.id.btAsocTagEmpld);
            if (boton == null)
                return;

            // Tag association follows its parameter only.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Asociar_TagNfc_Empleados))
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonbtAsocTagEmpld.", ex, true);
        }
    }

    private void ComprobarBotonEntregaProductos() {
        try {
            // Reset first, so task-list results route to deliveries only while the button's setup
            // is valid.
            _tipServ_EntgProd = 0;

            Button boton = (Button) findViewById(R.id.btEntregaProductos);
            if (boton == null)
                return;

            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_EntregaProductos)) {
                boton.setVisibility(View.GONE);
            } else {
                int codSitio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodSitio);
                int tipServ = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_TipServEntProductos);
                // Deliveries need a site and a delivery service type configured; the type is
                // stored for the task-list handler.
                if (codSitio <= 0 || tipServ <= 0) {
                    boton.setVisibility(View.GONE);
                } else {
                    if (_bloqAccSinFichEmpl && !_conFichjEntd)
                        boton.setVisibility(View.GONE);
                    else
                        boton.setVisibility(View.VISIBLE);
                    _tipServ_EntgProd = tipServ;
                    // Obtener la etiqueta del bótón
                    String etiqEnt = getApp().dbFunc().ValorParametro(SqlKeys.Term_EtiqEntProductos);
                    if (!etiqEnt.equals(""))
                        boton.setText(etiqEnt);
                }
            }

            if (!getApp().dbFunc().OpcionInicio_Habilitada("EntregarProductos"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonEntregaProductos.", ex, true);
        }
    }

    private void ComprobarBotonCerrarIncd() {
        try {
            Button boton = (Button) findViewById(R.id.btCerrarIncd);
            if (boton == null)
                return;

            // Closing incident follow-ups follows its parameter and the lock.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarSegIncidencias))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("CerrarIncidencias"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonCerrarIncd.", ex, true);
        }
    }

    private void ComprobarBotonRegistrarHuellas() {
        try {
            // Registrar huellas solo en terminales BM7500, BM7550 o QuaneTia
            Button boton = (Button) findViewById(R.id.btRegistrarHuellas);
            Button btLeerHuella = (Button) findViewById(R.id.btLeerHuella);
            if (boton == null)
                return;

            String modelo = Build.MODEL;
            // Only three model-name substrings qualify, and then only with the register parameter
            // on.
            boolean isValido = (modelo.indexOf("BM7500") >= 0 || modelo.indexOf("BM7550") >= 0 || modelo.indexOf("QuaneTia") >= 0);
            if (isValido)
                isValido = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RegistrarHuellas);

            // Off those models, the read-fingerprint button stays only with fixed clock-in.
            if (!isValido) {
                boton.setVisibility(View.GONE);
                if (btLeerHuella != null) {
                    if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeFijo))
                        btLeerHuella.setVisibility(View.GONE);
                }
            } else {
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SinLectorHuellas))
                    boton.setVisibility(View.GONE);
                else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                    boton.setVisibility(View.GONE);
                else
                    boton.setVisibility(View.VISIBLE);
                if (btLeerHuella != null)
                    btLeerHuella.setVisibility(View.VISIBLE);
            }

            if (!getApp().dbFunc().OpcionInicio_Habilitada("RegistrarHuellas"))
                boton.setVisibility(View.GONE);

            if (btLeerHuella != null) {
                if (!getApp().dbFunc().OpcionInicio_Habilitada("FichajeHuella"))
                    btLeerHuella.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonRegistrarHuellas.", ex, true);
        }
    }

    private void ComprobarParteServicioAmpliado() {
        try {
            // Only active with the extended service-parts parameter.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MostrarParteServicioAmpliado))
                return;

            String tipServ = getApp().dbFunc().ValorParametro(SqlKeys.Term_TipServ_Filtrar_ServPend);
            if (tipServ.trim().equals("")) {
                Button boton = (Button) findViewById(R.id.btCompletarServicio);
                if (boton != null)
                    boton.setVisibility(View.GONE);
                boton = (Button) findViewById(R.id.btLServiciosCompletados);
                if (boton != null)
                    boton.setVisibility(View.GONE);
            }

            Button boton = (Button) findViewById(R.id.btFinalizarServicios);
            if (boton != null)
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarParteServicioAmpliado.", ex, true);
        }
    }

    /// BORRAR FICHEROS TEMPORALES (Cache)
    private void BorrarCache() {
        try {
            // Deletes the plain files at the top of the cache directory; if the listing fails, the
            // exception is logged.
            File dir = getCacheDir();
            for (File f : dir.listFiles())
                f.delete();
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.BorrarCache.", ex, false);
        }
    }

    /// Eliminar la variable de entorno last_activity
    private void QuitarLastActivity() {
        try {
            // Empties the preference that onCreate and onResume use to reopen a child screen.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("last_activity", "");
            editor.apply();
            editor.commit();

        } catch (Exception ex) {
            _app.Log().LogError("Error MainActivity.QuitarLastActivity.", ex);
        }
    }

    /// CARGAR LOGO DE LA APLICACIÓN
    private void CargarLogoApp() { CargarLogoApp(false); }
    private void CargarLogoApp(boolean soloSiConfiguradoApp) {
        try {
            // Clearing the MD5 forces the next header image to load again.
            _logoMd5 = "";
            if (soloSiConfiguradoApp && _logoApp.equals(""))
                return;

            ImageView imgLogo = (ImageView) getWindow().findViewById(R.id.imgLogo);
            if (imgLogo == null)
                return;

            // An empty name shows the default drawable. A few fixed lowercase keywords pick
            // bundled drawables; any other name is looked up as a drawable resource, for example
            // "mylogo" becomes "@drawable/mylogo", and an unknown name leaves the image unchanged.
            if (_logoApp.equals(""))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_checkingplan2));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("insveri"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cleantec_transparente3));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("checkingplan"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_checkingplan2));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("geombo"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_geombo_color));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("geombotasks"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_geombotasks));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("cleantec"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cleantec_transparente3_old));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("ferrovial"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_ferrovial));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("serveo"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_serveo));
            else {
                // En vistas personalizadas el logo tiene el mismo nombre que el atributo logoApp
                String imageInResource = "@drawable/" + _logoApp;
                int resourceId = getResources().getIdentifier(imageInResource, null, getPackageName());
                if (resourceId != 0)
                    imgLogo.setImageResource(resourceId);
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error MainActivity.CargarLogoApp.", ex);
        }
    }

    private boolean CargarLogoApp(String logoApp) {
        boolean isOK = false;

        if (logoApp == null)
            return false;

        try {
            if (logoApp.length() <= 0)
                return false;

            // The MD5 of the base64 text stops the same image from being decoded again; a match
            // returns true at once.
            String md5 = getApp().getMd5(logoApp);
            if (md5.equals(_logoMd5))
                return true;

            ImageView imgLogo = (ImageView) getWindow().findViewById(R.id.imgLogo);
            if (imgLogo == null)
                return false;

            // Decodes base64 into a bitmap; the display width is read but does not affect the
            // result.
            byte[] decodedString = getApp().DecodeBase64(logoApp);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int bmpWidth = decodedByte.getWidth();

            imgLogo.setImageBitmap(decodedByte);

            _logoMd5 = md5;

            isOK = true;
        } catch (Exception ex) {
            _app.Log().LogError("Error MainActivity.CargarLogoApp.", ex);
        }

        return isOK;
    }

    /// Función Entrege de productos
    public void MostrarEntregaProductos() { MostrarEntregaProductos(-1); }
    public void MostrarEntregaProductos(int id) {
        try {
            Intent intent = new Intent(this, ActivityEntregaProductos.class);
            // A non-negative id opens that delivery; -1 starts a new one.
            if (id >= 0)
                intent.putExtra("IdTarea", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Clears the service-form flags, because this screen is not one of them.
            _act_ModServ = false;
            _act_ServPend = false;
            _actModServIni = false;

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarEntregaProductos.", ex);
        }
    }

    /// Mostrar Plano App
    private void MostrarPlano(int codPlano, String codAmbito) {
        if (codPlano <= 0)
            return;

        try {
            String sql = " SELECT rowguid, Descripcion FROM Planos WHERE CodigoInterno = " + String.valueOf(codPlano);
            rowTable xmlSel = getApp().dbHelp().ExecuteDataRow(sql);
            // An unknown plan does nothing.
            if (xmlSel == null)
                return;

            // Obtener la url del web service
            if (_url_web.equals(""))
                _url_web = getApp().dbFunc().ValorParametro(SqlKeys.web_url);
            if (_url_web.equals(""))
                return;

            // Url: <web_url>wf_planos_app.aspx?rowguid=...&imei=...
            String url = _url_web + "wf_planos_app.aspx?rowguid=" + xmlSel.getString("rowguid") + "&imei=" + getApp().ImeiTerminal();
            // A scope code is added to the URL and the title only when it is not empty.
            if (codAmbito == null) codAmbito = "";
            if (codAmbito != null && !codAmbito.equals(""))
                url += "&CodigoAmbito=" + codAmbito;

            Intent intent = new Intent(this, ActivityWebView.class);
            intent.putExtra("Url", url);
            // Titulo del web
            if (!codAmbito.equals(""))
                intent.putExtra("Titulo", xmlSel.getString("Descripcion")
                        + " / " + getApp().dbFunc().texto_Ambito(codAmbito));
            else
                intent.putExtra("Titulo", xmlSel.getString("Descripcion"));

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarPlano.", ex);
        }
    }

    /// Confirmar con el usuario la salida de la aplicación (cerrar) cuando hay transacciones pendientes
    private void DialgoConfirmarCerrar() {
        try {
            // Android 9 and later use the custom dialog; older versions use AlertDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog alertDialog = new CustAlertDialog(this);
                alertDialog.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialog.SetMensaje("Hay transacciones Pendientes. ¿Desea Cerrar la Aplicación?");
                alertDialog.setCancelable(false);
                alertDialog.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { CerrarAplicacion(); }
                });
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Hay transacciones Pendientes. ¿Desea Cerrar la Aplicación?");
                alertDialogBuilder.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(_app.getResources().getString(R.string.lb_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closing without the check prevents the dialog from appearing again.
                        CerrarAplicacion(false);
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                    }
                });
                alertDialogBuilder.show();
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.DialgoConfirmarCerrar.", ex);
        }
    }

    /// Confirmar con el usuario la salida de la aplicación (cerrar)
    private void DialgoPreguntarCerrar() {
        try {
            // Asked when the back mode is 2; accepting closes without the pending check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog alertDialog = new CustAlertDialog(this);
                alertDialog.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialog.SetMensaje(getString(R.string.msg_desea_cerrar_aplicacion));
                alertDialog.setCancelable(false);
                alertDialog.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { CerrarAplicacion(); }
                });
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getString(R.string.msg_desea_cerrar_aplicacion));
                alertDialogBuilder.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(_app.getResources().getString(R.string.lb_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CerrarAplicacion();
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                    }
                });
                alertDialogBuilder.show();
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.DialgoPreguntarCerrar.", ex);
        }
    }

    /// Comprobar si abrir ajustes (dos click en tvImei)
    private void ComprobarAbrirAjustes() {
        try {
            if (_tClickLbImei <= 0)
                return;

            long timerMiliSegExc = 1500;
            // Opens the settings only within 1500 ms of the IMEI double tap; later, the arm is
            // reset.
            long elapsedMiliSegundos = SystemClock.elapsedRealtime() - _tClickLbImei;
            if (elapsedMiliSegundos > timerMiliSegExc) {
                _tClickLbImei = -1;
                return;
            }

            MostrarAjustes();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.ComprobarAbrirAjustes.", ex);
        }
    }

    /// Leer una huella
    private void PruebasLeerHuella() {
        try {
            // Needs a fingerprint scanner; reading runs in LeerHuella on a background thread.
            if (getApp().mFScanner() == null)
                return;
            // Leer huella dactilar en threat secundario para evitar bloquear el main
            AsyncTask<Void, Void, Void> leerHuella = new LeerHuella();
            leerHuella.execute();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.PruebasLeerHuella.", ex);
        }
    }

    /// Ventana para leer la huella del empleado para fichar
    private void MostrarFichajeHuella() {
        MostrarFichajeHuella(false);
    }

    private void MostrarFichajeHuella(boolean withDelay) {
        try {
            // Opens only with a scanner, fixed clock-in, an EsTabletZk tablet, or the no-reader
            // parameter.
            if( getApp().mFScanner() == null && !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeFijo)
                     && !getApp().EsTabletZk() && !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SinLectorHuellas) )
                return;

            // Evita abrir el fichaje dos veces en menos de 2 segundos.
            if( _LastFichajeHuella > 0 && withDelay ) {
                if (((double) (SystemClock.elapsedRealtime() - _LastFichajeHuella)) / 1000d < 2) {
                    if( getApp().logDebug() )
                        getApp().Log().LogDebug("DBG.ActivityMain.MostrarFichajeHuella (No); " + String.valueOf(_idActvd) );
                    return;
                }
            }

            // The stamp is taken before the launch; REORDER_TO_FRONT brings an existing instance
            // forward.
            _LastFichajeHuella = SystemClock.elapsedRealtime();

            Intent intent = new Intent(MainActivity.this, ActivityFichajeHuella.class);
            if( withDelay )
                intent.putExtra("Delay", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, rqCode_FichajeHuella);

            if( getApp().logDebug() )
                getApp().Log().LogDebug("DBG.ActivityMain.MostrarFichajeHuella; " + String.valueOf(_idActvd) );
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.MostrarFichajeHuella.", ex);
        }
    }

    private void ModifyHeight(Button bt, Double Factor){
    	try {
    		// Only fixed heights are scaled; MATCH_PARENT and WRAP_CONTENT are negative and stay
    		// as they are. Example: 48 px × 1.5 = 72 px.
    		if( bt==null || Factor<=0 || Factor==1 )
    			return;
    		ViewGroup.LayoutParams params = bt.getLayoutParams(); 
    		if( params.height>0 ) {
    			int newHeight = (int)(((double)params.height)*Factor);
    			if( newHeight > 0 ){
   		         params.height = newHeight;
   		         bt.setLayoutParams(params);
    			}
    		}
    	} catch (Exception e) {
    		_app.Log().LogError("Error ActivityMain.ModifyHeight.", e);
    	}
    }

    private void ModifyHeight(LinearLayout ll, Double Factor){
        try {
            // Same scaling rule for layout rows.
            if( ll==null || Factor<=0 || Factor==1 )
                return;
            ViewGroup.LayoutParams params = ll.getLayoutParams();
            if( params.height>0 ) {
                int newHeight = (int)(((double)params.height)*Factor);
                if( newHeight > 0 ){
                    params.height = newHeight;
                    ll.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityMain.ModifyHeight.", e);
        }
    }

    private void ComprobarBloqAccFichajeEntrada(boolean force, boolean SoloSombrear){
        try {
            // Without the lock, and without force, there is nothing to check.
            if( !_bloqAccSinFichEmpl && !force )
                return;

            // Sale si el estado del fichaje de entrada no ha cambiado.
        	if( _conFichjEntd == (_conFichjEntd = getApp().dbFunc().HayFichajeEntradaEmpleado()) && !force )
                return;

            // false only updates the stored state, without redrawing the buttons.
            if( !SoloSombrear )
                return;

            Button btAltaServicio = (Button) findViewById(R.id.btAltaServicio);
            if( btAltaServicio!=null ) {
                boolean val_no_servicios = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_ocultar_bt_altaserv);
                // Same new-service rules as ParametrosCleanTEC, with the entry clock-in freshly
                // read.
                if( val_no_servicios != _no_alta_serv ) {
                    _no_alta_serv = val_no_servicios;
                    if (_no_alta_serv && _soporta_nfc && !_disable_nfc)
                        btAltaServicio.setVisibility(View.GONE);

                    else if (!_crear_servc)
                        btAltaServicio.setVisibility(View.GONE);
                    else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                        btAltaServicio.setVisibility(View.GONE);
                    else
                        btAltaServicio.setVisibility(View.VISIBLE);
                }
                else {
                    if (!_crear_servc)
                        btAltaServicio.setVisibility(View.GONE);
                    else if (_no_alta_serv && _soporta_nfc && !_disable_nfc)
                        btAltaServicio.setVisibility(View.GONE);
                    else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                        btAltaServicio.setVisibility(View.GONE);
                    else
                        btAltaServicio.setVisibility(View.VISIBLE);

                }

                if( !getApp().dbFunc().OpcionInicio_Habilitada("RegistrarServicio") )
                    btAltaServicio.setVisibility(View.GONE);
            }

            Button btListaServicios = (Button) findViewById(R.id.btListaServicios);
            if( btListaServicios!=null ){
                if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_ListServ) || !_crear_servc )
                    btListaServicios.setVisibility(View.GONE);
                else if( _bloqAccSinFichEmpl && !_conFichjEntd )
                    btListaServicios.setVisibility(View.GONE);
                else
                    btListaServicios.setVisibility(View.VISIBLE);

                if( !getApp().dbFunc().OpcionInicio_Habilitada("ListaServicios") )
                    btListaServicios.setVisibility(View.GONE);
            }

            ComprobarBotonFichaje();
            ComprobarBotonFichajeIdetif();

            ComprobarBotonServPendientes();
            ComprobarBotonPartesServPendientes();
            ComprobarBotonListaPartesServ();

            ComprobarBotonCargaDescarga();
            ComprobarBotonListaCargasDescargas();

            ComprobarBotonLFichajes();
            ComprobarBotonHistFichajes();
            ComprobarBotonRevisarFichajes();

            ComprobarBotonPlanos();
            ComprobarBotonRecorridos();
            ComprobarBotonLServCompl();
            ComprobarBotonFinServc();
            ComprobarBotonEntregaProductos();
            ComprobarBotonCerrarIncd();

            ComprobarBotonAsignServc();
            ComprobarBotonAsignEmpldServc();
            ComprobarBotonRegistrarHuellas();
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityMain.ComprobarBloqAccFichajeEntrada.", ex);
        }
    }

    private void MostrarLSeguimientoIncidencias(){
        try {
            String Sql = "SELECT ( I.Serie || '/' || I.Numero ) AS Incidencia, ST.Descripcion AS Sitio, " +
                    " strftime( '%d/%m', I.FechaApertura ) AS Fecha, " +
                    " \tTI.Descripcion AS Incidencia, ";
            // Databases from 4.4 take the state from the state group when the incident has one.
            if( _app.DBVersion()>=4.4 )     //  Grupos de Estados.
                Sql += " CASE WHEN I.GrupoEstados > 0 THEN G.Estado ELSE E.Estado END AS Estado, ";
            else
                Sql += " E.Estado, ";
            Sql += " I.Observaciones ";

            // The tracking-code column is named by its parameter when one is given.
            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Incidencias) )
            {
                String nCodSeg = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_CodigoSeguimiento);
                if( nCodSeg.equals("") )
                    Sql += " , I.CodigoSeguimiento ";
                else
                    Sql += " , I.CodigoSeguimiento AS [" + nCodSeg + "] ";
            }

            Sql += " FROM Incidencias AS I ";
            Sql += " LEFT JOIN Sitios AS ST ON I.CodigoSitio = ST.CodigoInterno ";
            Sql += " LEFT JOIN TiposIncidencias AS TI ON I.TipoIncidencia = TI.CodigoInterno ";
            Sql += " LEFT JOIN TiposIncidencias_Estados AS E" +
                    " ON I.TipoIncidencia = E.CodigoTipoIncidencia AND E.CodigoEstado = I.CodigoEstado " ;
            if( _app.DBVersion()>=4.4 ) {     //  Grupos de Estados.
                Sql += " LEFT JOIN GruposEstados_Estados AS G ";
                Sql += " \tON I.GrupoEstados = G.CodigoGrupo AND I.CodigoEstado = G.CodigoEstado ";
            }

            Sql += " WHERE ";

            // The self-comparison drops rows with a NULL site; the other branch also drops site 0.
            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_incidencias_sin_sitio) )
                Sql += " I.CodigoSitio = I.CodigoSitio ";
            else
                Sql += " coalesce(I.CodigoSitio,0) <> 0 ";

            if( !getApp().dbFunc().cEmp_flt_Areas().equals("")) {
                String[] vAreas = getApp().dbFunc().cEmp_flt_Areas().split(",");
                Sql += getApp().dbFunc().FiltroSql_StringArray(vAreas, "I", "Area");
            }

            Sql += " ORDER BY I.FechaApertura, ST.Descripcion ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", Sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_seg_incidencias));
            intent.putExtra("valuefield", 0);
            // The first column, "Serie/Numero", is hidden and returned; a tracking code adds a
            // column.
            String swList = "0;2.2;0.7;2.4;1.4;3";
            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Incidencias) )
                swList += ";1.4";
            intent.putExtra("cols_width",  swList );
            startActivityForResult(intent, rqCode_LSegIncd);
        }catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.MostrarLSeguimientoIncidencias.", ex);
        }
    }
	
	private void PedirLogin(){
        try {
            // Without a database, no login is asked.
            if( _app.DBVersion() <= 0 )
                return;

            String Password = getApp().dbFunc().ValorParametro(SqlKeys.Term_Password);
            String Password_Hash = getApp().dbFunc().ValorParametro(SqlKeys.Term_PasswordHash);

            if( ! Password.equals("") ){
                try {
                    Password = new TrippleDes().decrypt( Password );
                } catch (Exception ex ){}
            }

            boolean mPedirLogin = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado);

            if( ! mPedirLogin )
                mPedirLogin = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido);

            // Login flow: with login required and a password or hash, the screen opens directly.
            // With login required and none, it opens only if some employee has credentials,
            // restricted by login type from version 5.14. Without login required, it opens only
            // when a password or hash exists.
            if( !mPedirLogin || (Password.equals("") && Password_Hash.equals("")) ){
                String Sql = "SELECT COUNT(*) FROM Empleados WHERE ( PassWord <> '' OR PassWord_Hash <> '' OR NumeroTarjeta <> '' ) ";
                if( mPedirLogin && Password.equals("") && Password_Hash.equals("") ){
                    if( getApp().DBVersion()>= 5.14 )  {
                        if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado))
                            Sql += " AND TipoLoginAndroid IN ( 10, 11 ) ";
                        else if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_ControlLoginEmpleado))
                            Sql += " AND TipoLoginAndroid > 0 ";
                    }
                    if( _app.dbHelp().ExecuteScalar_Int(Sql)<=0 )
                        return;
                } else if( !mPedirLogin && Password.equals("") && Password_Hash.equals("") )
                    return;
            }

            Intent intent = new Intent(this, ActivityLogin.class);
            startActivityForResult(intent, rqCode_Login);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.PedirLogin.", ex, true);
        }
    }

    public void ComprobarSolicitarPermisos(){
		try {
			if (Build.VERSION.SDK_INT >= 23) {

				boolean requestCamera = false, requestEscrituraSdCard = false, requestLocalizacion = false
						, requestLocalizacionBack = false, requestEstadoDispositivo = false, requestLocalizacionCoarse = false;

                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);

				if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					requestCamera = true;

				if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					requestEscrituraSdCard = true;

				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					requestLocalizacion = true;

                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        requestLocalizacionCoarse = true;
                }

                // Installer check: apps not installed by the store also ask for background
                // location below API 31 and for all-files access from Android 11.
                boolean vIsOfficialBuild = verifyInstallerId(getApplicationContext());
				if (Build.VERSION.SDK_INT < 31) {
					if( !vIsOfficialBuild ){
						if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
							requestLocalizacionBack = true;
					}
				}

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    requestEstadoDispositivo = true;

                List<String> lPermisos = new ArrayList<String>();

                if(requestCamera)
					lPermisos.add(android.Manifest.permission.CAMERA);

				if(requestEscrituraSdCard)
					lPermisos.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if(requestLocalizacion)
					lPermisos.add(Manifest.permission.ACCESS_FINE_LOCATION);

                if(requestLocalizacionCoarse) {
                    lPermisos.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

				if( Build.VERSION.SDK_INT < 31 ) {
					if (!vIsOfficialBuild) {
						if (requestLocalizacionBack)
							lPermisos.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
					}
				}

                if(requestEstadoDispositivo)
                    lPermisos.add(Manifest.permission.READ_PHONE_STATE);

                if( Build.VERSION.SDK_INT >= 31 ) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                        lPermisos.add(Manifest.permission.BLUETOOTH_SCAN);
                }

                if (Build.VERSION.SDK_INT >= 33) {
                   if ( ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                        lPermisos.add(Manifest.permission.POST_NOTIFICATIONS);
                }

				// Asks only for the permissions that are missing.
				if( lPermisos.size() > 0  ) {
					String[] sPermisos = new String[lPermisos.size()];
					
					for( int ix = 0; ix < lPermisos.size(); ix++ ) {
						String aPermiso = lPermisos.get(ix);
						sPermisos[ix] = aPermiso;
					}
                    // Both calls use code 101. The answers go to onRequestPermissionsResult, not
                    // to onActivityResult.
                    if( Build.VERSION.SDK_INT >= 31 )
					    requestPermissions(sPermisos, 101);
                    else
                        ActivityCompat.requestPermissions(this, sPermisos, 101);
				}

                boolean vNotificacionesEstado = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_InfoServPend_PopUp)
                            || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_InfoServPend_PantBloq)
                            || getApp().EsTabletHuellas();

                // The overlay permission is asked for popup or lock-screen notices, or on
                // fingerprint tablets.
                if (vNotificacionesEstado && Build.VERSION.SDK_INT >= 23) {
                    if (! Settings.canDrawOverlays(this))
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if( !vIsOfficialBuild && !Environment.isExternalStorageManager() ) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 2296);
                        } catch (Exception ex) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 2296);
                        }
                    }
                }

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // From Android 13, missing exact-alarm permission opens its settings page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&!alarmManager.canScheduleExactAlarms()) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
			}
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.ComprobarSolicitarPermisos.", ex);
        }
	}
	
	private boolean CrearServicioNfc(int idSitio, int idTipoServicio){
		boolean vCreado = false;
		
		// Needs a positive site and type; otherwise false.
		if( idSitio>0 && idTipoServicio>0 ) {
			try {
				ObjTarea nServicio = new ObjTarea();
				nServicio.idSitio = idSitio;
				nServicio.TipoServicio = idTipoServicio;
				nServicio.Fecha = Calendar.getInstance().getTime();
				nServicio.HIni = Calendar.getInstance().getTime();
				nServicio.HFin = Calendar.getInstance().getTime();
				
                // A new task copies the app's fix if that fix is under 900 900 ms old, about 15
                // minutes.
                if( (nServicio.GpsLatitud.doubleValue()==0 || nServicio.CellId==0 ) && _app.UltPosGps()>0
                        && SystemClock.elapsedRealtime() - _app.UltPosGps() < 900900L )
                {
                    nServicio.GpsLatitud = getApp().GpsLatitud();
                    nServicio.GpsLongitud = getApp().GpsLongitud();
                    nServicio.Gps = getApp().EsGps();
                }

                //	  Asignación de la tarea al empleado seleccionado.
                if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarEmpleado) ) {
                    if( getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0 )
                        nServicio.idEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
                }

				vCreado = getApp().dtTareas().GuardarTarea(nServicio);
			} catch (Exception ex) {
				getApp().Log().LogError("Error ActivityMain.CrearServicioNfc.", ex);
			}
		}
		
		return vCreado;
	}

	private void ActualizarPosicionGps(){
		try {
			// Errors from the GPS refresh are ignored.
			getApp().ActualizarPosicionGps();
		} catch (Exception ex) {}
	}
	
	private void PosicionActualizada(){
		try {
			TextView tx = (TextView) findViewById(R.id.txGps);
			if( tx == null )
				return;

            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps) ) {
                tx.setVisibility(View.GONE);
                return;
            }

			// The text is reset first. Coordinates are added only with both non-zero, a recorded
			// fix, location allowed, and a fix younger than 900 900 ms.
			tx.setText("Info GPS: ");
			tx.setTypeface(null, Typeface.BOLD_ITALIC);

			if( getApp().GpsLatitud() == 0 || getApp().GpsLongitud() == 0 )
				return;

			if( getApp().UltPosGps() <=0 )
				return;

			if( _bloqSvcSinLoc && !getApp().ServicioLocalizacionActivo() )
				return;

			if( SystemClock.elapsedRealtime() - getApp().UltPosGps() > 900900L )
				return;

            tx.setText("Info GPS: " + getApp().GpsLatitud() + " / " + getApp().GpsLongitud() + "(" + getApp().locAccuracy() + ")" );
                
			tx.setTypeface(null, Typeface.BOLD_ITALIC);
			
		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityMain.PosicionActualizada.", ex);
		}
	}
	
	private void ComprobarFiltroRecorrido(){

		try {

			TextView tx = (TextView) findViewById(R.id.lbRecorrido);
			if( tx != null ){
			
				// A filter of 0 or below hides the label; the counts are refreshed because they
				// depend on the filter.
				if( (getApp().dbFunc().Get_FiltroRecorrido()<=0) )
					tx.setVisibility(View.GONE);
				else {
					tx.setVisibility(View.VISIBLE);
					tx.setText(getString(R.string.lb_recorrido) + ": " 
										+ getApp().dbFunc().descripcion_Recorrido(getApp().dbFunc().Get_FiltroRecorrido()) );
				}
					
			}
			
			CuentaServiciosPendientes();
			CuentaPartesServiciosPendientes();
			
		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityMain.ComprobarFiltroRecorrido.", ex);
		}
		
	}

    private void MostrarRevisionFichajes(){
		try {
		    // Needs a database and the review parameter.
		    if( getApp().DBVersion()<=0 )
		        return;

		    if( !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ComprobacionFichajes) )
                return;

            Intent intent = new Intent(this, ActivityRevisionFichajes.class);
			startActivity(intent);	
			
		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityMain.MostrarRevisionFichajes.", ex);
		}
    }

    private void DialogoSinLocalizacion(){

        try {

            final String cMensajeToast = getString(R.string.msg_servicio_localizacion_no_activo_no_puede_continuar);

            // API 28 and later use the custom dialog with only an OK button.
            if (Build.VERSION.SDK_INT >= 28) {
                CustAlertDialog alerta = new CustAlertDialog(this);
                alerta.setTitle(getString(R.string.lb_sin_localizacion));
                alerta.SetMensaje(cMensajeToast);
                alerta.setCancelable(true);
                alerta.OcultarBotonCancelar();
                alerta.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.lb_sin_localizacion));
                builder.setMessage(cMensajeToast);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();

            }
        } catch (Exception e) {
            getApp().Log().LogError("Error MainActivity.DialogoSinLocalizacion.", e );
        }
    }

    private void LeerCodigoBarras(int idCodePeticion){
        try {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setPrompt(getResources().getString(R.string.lb_leer_codbarras));

            // Camera 0 is requested.
            integrator.setCameraId(0); // camara posterior
            // Only positive codes replace ZXing's default request code.
            if( idCodePeticion>0 )
                integrator.setRequestCode(idCodePeticion);

            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        } catch (Exception e) {
            if (_app != null)
                _app.Log().LogError("Error MainActivity.LeerCodigoBarras.", e);
        }
    }

    public void MostrarLPartesServicios(){

        try {
            // The id column is hidden and returned to open the part.
            String Sql = getApp().dbFunc().sqlLPartesServicios_pda();

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", Sql);
            intent.putExtra("titulo", "Partes Servicios");
            intent.putExtra("tabla", "PDA_Partes_Servicios");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width",  "0;0.5;0.5;2;1;1;1.5;1;0");
            startActivityForResult(intent, rqCode_LPartesServ );
        } catch (Exception e) {
            getApp().Log().LogError("Error MainActivity.MostrarLPartesServicios.", e);
        }

    }

    public void MostrarLCargasDescargas() {
        try {
            String query = getApp().dbFunc().sqlLCargasDescargas_pda();

            // The id column is hidden and returned to open the loading record.
            Intent act = new Intent(this, ActivityLTabla.class);
            act.putExtra("sql", query);
            act.putExtra("titulo", "Cargas/Descargas");
            act.putExtra("tabla", "PDA_Almacen_Traspasos");
            act.putExtra("valuefield", 0);
            act.putExtra("cols_width", "0;0.5;0.5;0.5;0.5;0.5;1;1");
            startActivityForResult(act, rqCode_LCargasDescargas);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLCargasDescargas.", ex);
        }
    }

    public void MostrarParteServicio(int idParteServicio) {
        try {

            // Variable de opción:
            // "Crear Parte SinServicio"  true = permitido, false = NO permitido.
            if (_crear_servc == false)
            {
                // New parts need _crear_servc; existing ones can always open.
                if (idParteServicio < 0) {
                    return;
                }
            }

            // Comprueba el Servicio de localizacion GPS (si se exige).
            if (_bloqSvcSinLoc) {
                if (!getApp().ServicioLocalizacionActivo()) {
                    // Servicio de localizacion GPS parado.

                    DialogoSinLocalizacion();
                    return;
                }
            }

            ActualizarPosicionGps();

            // CodigoZona de Plagas
            boolean esPlagas = false;
            // A zone starting with the pest prefix opens the pest detail; an unknown part stays on
            // the normal screen.
            if (_CodigoZonaPlagas.length() > 0) {
                String sqlZP = " SELECT CodigoZona FROM PDA_Partes_Servicios WHERE IdParteServicio = " + String.valueOf(idParteServicio) + " ";
                Object valZona = getApp().dbHelp().ExecuteScalar_String(sqlZP);
                if (valZona != null) {
                    String codZona = valZona.toString();
                    if (codZona.startsWith(_CodigoZonaPlagas)) {
                        // Es una zona de Plagas.
                        esPlagas = true;
                    }
                }
            }

            // ***************************** //
            //  M O D   S E R V I C I O S
            // ***************************** //

            Intent act;
            if (esPlagas) {
                // Es servicio de Plagas.
                act = new Intent(this, ActivityPlagasDetalle.class);
            } else {
                act = new Intent(this, ActivityDetallePartesServicios.class);
            }

            // The Completado extra is always true here.
            act.putExtra("Completado", true);
            if (idParteServicio >= 0)
            {
                // Abre el parte indicado.
                act.putExtra("IdParteServicio", idParteServicio);
            }

            act.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            );

            startActivity(act);

            _act_ModServ = true;
            _act_ServPend = false;
            _actModServIni = true;
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarParteServicio.", ex);
        }
    }

    public void MostrarCargaDescarga(int idCarga) {
        try {

            // Opcion: "crear_servc"
            if (_crear_servc == false)
            {
                // Si no hay registro no se crea la carga/descarga.
                if (idCarga < 0) {
                    return;
                }
            }

            // Comprueba el Servicio de localizacion GPS (si se exige).
            if (_bloqSvcSinLoc) {
                if (getApp().ServicioLocalizacionActivo() == false) {
                    // Servicio de localizacion GPS parado.

                    DialogoSinLocalizacion();
                    return;
                }
            }

            ActualizarPosicionGps();

            // ***************************************** //
            //  M O D   C A R G A S  /  D E S C A R G A
            // ***************************************** //

            Intent act = new Intent(this, ActivityCargaDescarga.class);

            // A non-negative id opens that record as completed; -1 creates a new one.
            if (idCarga >= 0) {
                // >= 0 implica que debe abrir un registro existente.
                act.putExtra("id", idCarga);
                act.putExtra("Completado", true);
            }
            act.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            startActivity(act);

            _act_ModServ = true;
            _act_ServPend = false;
            _actModServIni = true;
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarCargaDescarga.", ex);
        }
    }

    private void MostrarDialogoDescargaRespuestas(String serie, int numero, int numServicio) {
        // serie:  Serie del Servicio al que se le van a descargar todas las respuestas.
        if (numero > 0 && numServicio > 0) {
        } else {
            return;
        }

        try {
            String query = " SELECT RowGuid FROM Servicios_Pendientes ";
            query += " WHERE Serie = '" + serie.replace("'", "''") + "' ";
            query += "    AND Numero = " + String.valueOf(numero);
            query += " AND NumeroServicio = " + String.valueOf(numServicio);

            Object valObj = getApp().dbHelp().ExecuteScalar_String(query);
            // A service without a RowGuid is not downloaded.
            if (valObj == null) {
                return;
            }
            String rowGuid = (valObj.toString());

            if (getApp().CheckInternet() == false) {
                //Error Internet.
                getApp().myToast(R.string.msg_sin_conexion);

                return;
            }

            // Elimina las respuestas del servicio.
            query = " DELETE FROM Servicios_Pendientes_Respuestas ";
            query += " WHERE Serie = '" + serie.replace("'", "''") + "' ";
            query += "    AND Numero = " + String.valueOf(numero);
            query += " AND NumeroServicio = " + String.valueOf(numServicio);

            getApp().dbHelp().ExecuteNonQuery(query);

            // ************************************//
            //  D I A L O G O   D E S C A R G A R
            //        R E S P U E S T A S
            // ************************************//
            _diagDescResp = new Dialog(this);
            // The dialog cannot be cancelled, and back is blocked, until the close button appears.
            _diagDescResp.setCancelable(false);  // Bloqueado mientras se descarga...

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_cargando, null);
            // Fondo del dialogo.
            view.setBackgroundColor(getResources().getColor(R.color.light_grey2));
            view.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
            view.setMinimumHeight((int) (displayRectangle.height() * 0.98f));

            _diagDescResp.setContentView(view);
            _diagDescResp.setTitle(getString(R.string.lb_descargando_respuestas));

            Button btCer01 = _diagDescResp.findViewById(R.id.btCerrar);
            if (btCer01 != null) {
                btCer01.setVisibility(View.GONE);
                btCer01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_diagDescResp == null) {
                            return;
                        }
                        _diagDescResp.cancel();
                        _diagDescResp = null;
                    }
                });
            }

            _diagDescResp.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Bloquea el boton 'BACK'.
                            return true;
                        default:
                            return false;
                    }
                }
            });

            _diagDescResp.show();

            // ***************************
            //  D E S C A R G A R
            //       R E S P U E S T A
            // ***************************
            DescargarRespuestasServPend(rowGuid);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarDialogoDescargaRespuestas.", ex);
        }
    }

    private void DescargarRespuestasServPend(String rowGuid) {
        if (rowGuid == null) {
            return;
        }

        try {
            if (_diagDescResp == null) {
                return;
            }

            TextView lbMsg = _diagDescResp.findViewById(R.id.lbMensajes);

            // Without a connection, the dialog shows the message and its close button.
            if (getApp().CheckInternet() == false) {
                //Error Internet.
                getApp().myToast(R.string.msg_sin_conexion);

                lbMsg.setText(getResources().getString(R.string.msg_sin_conexion));

                ProgressBar pgB01 = _diagDescResp.findViewById(R.id.pgBar);
                if (pgB01 != null) {
                    pgB01.setVisibility(View.GONE);
                }
                Button btCer01 = _diagDescResp.findViewById(R.id.btCerrar);
                if (btCer01 != null) {
                    btCer01.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Invalida el estado de descarga.
            getApp().Set_EstadoDescargaRespServPend(-1);

            // Hilo para descargar las respuestas.
            Runnable run = new HiloDescargarRespuestasServPend(getApp(), rowGuid);
            new Thread(run).start();

            // Hilo para recoger el Estado de Descarga.
            Runnable run2 = new Hilo_estadoDescargarRespuestasServPend(rowGuid);
            new Thread(run2).start();

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.DescargarRespuestasServPend.", ex);
        }
    }

    private boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>();
        validInstallers.add("com.android.vending");
        validInstallers.add("com.google.android.feedback");

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    private void MostrarAceptacionLegal() {
        MostrarAceptacionLegal(false);
    }

    /**
     * The default false shows the text even to employees who have already accepted.
     */
    private void MostrarAceptacionLegal(boolean soloSinAceptar) {
        try {
            String textoAceptLegal = getApp().dbFunc().ValorParametroXml(SqlKeys.term_texto_aceptacion_legal).trim();
            if (textoAceptLegal.equals("")) {
                return;
            }

            int idEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            if (soloSinAceptar && idEmpleado <= 0) {
                return;
            }

            if (soloSinAceptar) {
                // Muestra 'Aceptar Legal' solo si no se ha aceptado por este empleado.
                String query = " SELECT CodigoEmpleado FROM PDA_Empleados_AceptLegal WHERE CodigoEmpleado = " + String.valueOf(idEmpleado);
                Object objAcep = getApp().dbHelp().ExecuteScalar_Int(query);
                if (objAcep != null) {
                    // Ya se acepto.
                    return;
                }
            }

            // ******************** //
            //  D I A L O G O
            // ******************** //
            Dialog dialog = new Dialog(this);

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_acept_legal, null);
            view.setMinimumWidth((int) (displayRectangle.width() * 0.99f));
            view.setMinimumHeight((int) (displayRectangle.height() * 0.99f));
            dialog.setContentView(view);
            dialog.setTitle(getString(R.string.lb_aceptacion_legal));
            // Se coloca arriba.
            dialog.getWindow().setGravity(Gravity.TOP);

            _diagAcepLeg = dialog;

            ImageButton btCer01 = (ImageButton) dialog.findViewById(R.id.btCerrar);
            if (btCer01 != null) {
                btCer01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_diagAcepLeg != null) {
                            _diagAcepLeg.cancel();
                        }
                    }
                });
            }

            // Aceptar aceptacion legal.
            ImageButton btAcept = (ImageButton) dialog.findViewById(R.id.btAceptar);
            if (btAcept != null) {
                btAcept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guarda la aceptacion legal.
                        getApp().dbFunc().OkAceptacionLegal();

                        if (_diagAcepLeg != null) {
                            _diagAcepLeg.cancel();
                        }
                    }
                });
            }

            WebView webControl = (WebView) dialog.findViewById(R.id.webControl);
            if (webControl != null) {
                webControl.getSettings().setJavaScriptEnabled(true);
                // mailto: links open an external sender; every other link loads inside the view.
                webControl.setWebViewClient(new WebViewClient() {
                    // Para dar soporte a enlaces 'mailto:'
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("mailto:")) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                });

                // Texto leido de la BD.
                webControl.loadData(textoAceptLegal, "text/html; charset=UTF-8", null);
            }

            dialog.show();

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAceptacionLegal.", ex);
        }
    }

    private void MostrarFicherosEmpleado() {
        try {

            // Comprueba que esta cargado el empleado.
            if (getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) <= 0) {
                return;
            }

            // Comprueba los permisos para ver Ficheros del empleado.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
                return;
            }

            Intent intent = new Intent(this, ActivityFicherosEmpleado.class);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarFicherosEmpleado.", ex);
        }
    }

    private Boolean deviceZkHasRFID() {
        if (_hardwZk == null) {
            return false;
        }
        // true only when the hardware reports RFID; getValue() triggers the lazy injection.
        return _hardwZk.getValue().deviceHasRFID();
    }

    /**
     * Show/Hide - Turn the reader on or off
     */
    private void enableZkRfidReader(Boolean showing) {
        try {
            if (_hardwZk == null) {
                return;
            }

            // Sets the listener before registering.
            this._isZkRfidEnabled = showing;
            if (showing) {
                RfidService.INSTANCE.setListener(zkRfidListener);
                RfidService.INSTANCE.register();
            } else {
                RfidService.INSTANCE.unregister();
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.enableZkRfidReader.", ex);
        }
    }

    /**
     * Each unregister has its own try, because unregisterReceiver throws for receivers that are
     * not registered, such as the conditional fingerprint one or any already removed.
     */
    private void Destruir_BroadcastReceiver() {
        // Desregistra cada BroadcastReceiver por separado.
        try {
            if (bcReceiverMsgWebService != null) {
                unregisterReceiver(bcReceiverMsgWebService);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverUpdateApk != null) {
                unregisterReceiver(bcReceiverUpdateApk);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverUpdateDisp != null) {
                unregisterReceiver(bcReceiverUpdateDisp);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverTransPend != null) {
                unregisterReceiver(bcReceiverTransPend);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverServPend != null) {
                unregisterReceiver(bcReceiverServPend);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverServCompld != null) {
                unregisterReceiver(bcReceiverServCompld);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverPartesServPend != null) {
                unregisterReceiver(bcReceiverPartesServPend);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverPartesServCompld != null) {
                unregisterReceiver(bcReceiverPartesServCompld);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverTagNfc != null) {
                unregisterReceiver(bcReceiverTagNfc);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverPosicActualizada != null) {
                unregisterReceiver(bcReceiverPosicActualizada);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverFichajeHuella != null) {
                unregisterReceiver(bcReceiverFichajeHuella);
            }
        } catch (Exception ex) {
        }

    }

    private void MostrarSplash() {
        try {

            final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_splash_screen);

            LinearLayout linBase = (LinearLayout) dialog.findViewById(R.id.lnLyBase);
            if (linBase != null) {
                // Parametro de RGB Color de Fondo.
                String parColFon = getApp().dbFunc().ValorParametro(SqlKeys.Term_ImgSplash_ColFondo).trim();
                // The background colour comes from the parameter; values that are not numbers
                // throw and are logged.
                if (!parColFon.equals("")) {
                    // Formato..:  R,G,B
                    // ...: 205,205,255
                    if (parColFon.indexOf(",") > 0) {
                        String[] partes = parColFon.split(",");
                        if (partes.length >= 3) {
                            int r = Integer.valueOf(partes[0]);
                            int g = Integer.valueOf(partes[1]);
                            int b = Integer.valueOf(partes[2]);
                            linBase.setBackgroundColor(Color.rgb(r, g, b));
                        }
                    }
                }
            }

            ImageView logo = (ImageView) dialog.findViewById(R.id.imgLogo);
            if (logo != null) {
                // The splash image comes from a base64 parameter.
                String parImagenPpal = getApp().dbFunc().ValorParametroXml(SqlKeys.Term_ImagenSplash).trim();
                if (!parImagenPpal.equals("")) {
                    byte[] byteArray = getApp().DecodeBase64(parImagenPpal);
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    logo.setImageBitmap(bmp);
                }
            }

            Handler looperHandler = new Handler();
            final Runnable elCierre = new Runnable() {
                @Override
                public void run() {
                    if (_diagSplash != null) {
                        _diagSplash.dismiss();
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
            // Cierra el splash tras la duracion configurada (5 segundos por defecto).
            int durac = _SplashDurac > 0 ? _SplashDurac * 1000 : 5000;
            looperHandler.postDelayed(elCierre, durac);

            dialog.setCancelable(false);
            _diagSplash = dialog;
            dialog.show();

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarSplash.", ex);
        }
    }

    private void MostrarFiltroAsignServcEmpld() {

        try {

            Intent act = new Intent(this, ActivityFiltroServicios.class);
            // Online mode; the chosen filter opens the assignment screen.
            act.putExtra("AsignEmpldOnline", true);

            startActivityForResult(act, rqCode_Filt_AsignSvcEmpld);  // OnLine

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarFiltroAsignServcEmpld.", ex);
        }

    }

    private void MostrarLEmpleados_AsignarTag() {
        try {

            // Cfg.."Asociar_TagNfc_Empleados" (Opc:"Asociar Tags-Nfc a Empleados")
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Asociar_TagNfc_Empleados) == false)
            {
                return;
            }

            String query = "";
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) {
                // Configuracion de parametro, para no mostrar el CodigoEmpleado.
                query += " SELECT EP.CodigoInterno, '' AS Codigo, ";
            } else {
                query += " SELECT EP.CodigoInterno, EP.Codigo, ";
            }
            query += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, ";
            query += " EP.CodigoGrupo, EP.CodigoZona ";
            query += " FROM Empleados AS EP ";
            query += " WHERE EP.CodigoInterno > 0 ";

            // Filtro por Areas.
            if (getApp().dbFunc().cEmp_flt_Areas().equals("") == false) {
                String[] aCodAre = getApp().dbFunc().cEmp_flt_Areas().split(",");
                query += getApp().dbFunc().FiltroSql_StringArray(aCodAre, "EP", "CodigoArea");
            }

            // Filtro por Zonas.
            if (getApp().dbFunc().cEmp_flt_Zonas().equals("") == false) {
                String[] aCodZon = getApp().dbFunc().cEmp_flt_Zonas().split(",");
                query += getApp().dbFunc().FiltroSql_StringArray(aCodZon, "EP", "CodigoZona");
            }

            // Filtro por Grupos de empleados.
            if (getApp().dbFunc().cEmp_flt_GruposEmpleados().equals("") == false) {
                String[] aCodGrp = getApp().dbFunc().cEmp_flt_GruposEmpleados().split(",");
                query += getApp().dbFunc().FiltroSql_StringArray(aCodGrp, "EP", "CodigoGrupo");
            }

            // Ordenacion.
            query += " ORDER BY EP.Codigo ";

            Intent act = new Intent(this, ActivityLTabla.class);
            act.putExtra("sql", query);
            act.putExtra("tabla", "Empleados");
            act.putExtra("titulo", getResources().getString(R.string.lb_asociar_tab_empleado));
            // Opens in tag-association mode without a result.
            act.putExtra("AsociarTag_Empleado", true);
            act.putExtra("valuefield", 0);  // CodigoInterno

            act.putExtra("cols_width", "0;0.6;1.6");

            startActivity(act);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLEmpleados_AsignarTag.", ex);
        }
    }

    private void ClickPruebas() {
    }

    private class LeerHuella extends AsyncTask<Void, Void, Void> {
        private String _msgToast = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.currentThread().setName("MainActivity.LeerHuella.");
                if (getApp().mFScanner() == null) {
                    return null;
                }

                // Prepares the scanner, retries while capture returns -2005 and the task is not
                // cancelled, then finishes.
                getApp().mFScanner().prepare();
                // Reintenta la captura mientras no haya huella y no se cancele la tarea.
                Result resCaptura;
                do {
                    resCaptura = getApp().mFScanner().capture();
                } while (resCaptura.error == -2005 && !isCancelled());
                getApp().mFScanner().finish();

                if (isCancelled()) {
                    return null;
                }

                if (resCaptura.error != 0) {
                    _msgToast = "Error FingerprintScanner.capture: " + String.valueOf(resCaptura.error);
                    return null;
                }

                Result resCaract = Bione.extractFeature((FingerprintImage) resCaptura.data);
                if (resCaract.error != 0) {
                    _msgToast = "Error Bione.extractFeature: " + String.valueOf(resCaract.error);
                    return null;
                }

                // The returned id is mapped to an employee; a negative id means no match.
                int idHuella = Bione.identify((byte[]) resCaract.data);
                if (idHuella >= 0) {
                    // Busca el empleado asociado a la huella.
                    String query = " SELECT CodigoEmpleado FROM Relacion_Huellas_FpDb WHERE IdHuella = "
                            + String.valueOf(idHuella);
                    Integer codEmpleado = getApp().dbHelp().ExecuteScalar_Int(query);
                    if (codEmpleado != null) {
                        _msgToast = "Empleado Huella: " + getApp().dbFunc().texto_Empleado(codEmpleado);
                        return null;
                    }
                    _msgToast = "Empleado Huella no encontrado (" + String.valueOf(Bione.getEnrolledCount()) + ")";
                    return null;
                }

                _msgToast = "Huella no encontrada (" + String.valueOf(Bione.getEnrolledCount()) + "): "
                        + String.valueOf(idHuella);
                return null;

            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityMain.LeerHuella.", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (!_msgToast.equals("")) {
                    // Shows any message on the UI thread with an alarm sound.
                    getApp().myToast_Thread(_msgToast);
                    getApp().SonidoAlarma();
                }
            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityMain.LeerHuella.onPostExecute.", ex);
            }
        }
    }

	/**
	 * <p>
	 * Descarga en un hilo separado las respuestas de un servicio pendiente.
	 * <p>
	 * 
	 */
	private class HiloDescargarRespuestasServPend implements Runnable {
		private CleanTECApp _app;
		private String _IdSvc;

		public HiloDescargarRespuestasServPend (CleanTECApp app, String IdSvc) {
			_app = app;
			_IdSvc = IdSvc;
		}

		@Override
		public void run() {

			// Lowers the thread priority so the download does not slow the interface.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			ActualizarDatosCache();
		}

		public void ActualizarDatosCache() {
			try {
				Thread.currentThread().setName("HiloDescargarRespuestasServPend.ActualizarDatosCache.");

				if (_app == null)
					return;

				// Needs a database and a connection; the RowGuid is passed as the last argument.
				if (_app.DBVersion() <= 0 || _app.CheckInternet() == false)
					return;

				_app.wsCl().datosTabla("Servicios_Pendientes_Respuestas", true, true, "", null, null,_IdSvc);

			} catch (Exception e) {
				_app.Log().LogError("Error HiloDescargarRespuestasServPend.ActualizarDatosCache.", e);
			}
		}

	};

	/**
	 * Espera, mediante el estado de la app, a que termine
	 * <p>
	 * la descarga de respuestas del servicio pendiente
	 * <p>
	 * y publica el resultado en el hilo de la interfaz.
	 * 
	 */
	private class Hilo_estadoDescargarRespuestasServPend implements Runnable {
		private boolean _con_errores = false;
		private String _IdSvc;

		public Hilo_estadoDescargarRespuestasServPend(String IdSvc) {
			_IdSvc = IdSvc;
		}

		@Override
		public void run() {

			boolean bR = false;
			long ini = 0;
			try {

				ini = SystemClock.elapsedRealtime();
				// Checks every 2 s: state 0 is an error, 1 is success, and anything past 130 000
				// ms counts as an error. Example: state becomes 1 at 5 s, so the check at 6 s
				// succeeds.
				while (getApp().Get_EstadoDescargaRespServPend() < 0) {

					// dormir un poco....
					Thread.sleep(2000);// 2 segundos.

					if (getApp().Get_EstadoDescargaRespServPend() == 0) {
						_con_errores = true;
						break;
					} else {
						if (getApp().Get_EstadoDescargaRespServPend() == 1) {
							_con_errores = false;
							break;
						}
					}

					// controlar el tiempo....
					bR = (SystemClock.elapsedRealtime() - ini) > 130000;
					if (bR) {
						_con_errores = true;// por tiempo....
						break;
					}/// if (bR)

				}

				// Posts the result to the UI thread.
				MainActivity.this.runOnUiThread(new Hilo_resultadoDescargarRespuestasServPend(_con_errores,_IdSvc));
			} catch (Exception ex) {
				getApp().Log().LogError("Error MainActivity.Hilo_estadoDescargarRespuestasServPend.", ex);

			}

		}/// public void run() {
	}

	/**
	 *<p>
	 * esta funcion es llamada en el HIlo:
	 * <p>
	 * Hilo_estadoDescargarRespuestasServPend
	 * 
	 * 
	 */
	private class Hilo_resultadoDescargarRespuestasServPend implements Runnable {
		private boolean _con_errores;
		private String _IdSvc;

		public Hilo_resultadoDescargarRespuestasServPend(boolean con_errores, String IdSvc) {
			_con_errores = con_errores;
			_IdSvc = IdSvc;
		}

		@Override
		public void run() {
			try {
				// salir si no hay dialogo abierto....
				if (_diagDescResp == null)
					return;

				// boton de cerrar dialogo.....
				Button pg1 = (Button) _diagDescResp.findViewById(R.id.btCerrar);
				if (pg1 != null)
					pg1.setVisibility(View.VISIBLE);

				// On error, the message and the close button stay visible.
				if (_con_errores) {
					((TextView) _diagDescResp.findViewById(R.id.lbMensajes)).setText(MainActivity.this.getString(R.string.msg_error_descargar_datos_respuestas));
					
					getApp().myToast(R.string.msg_error_descargar_datos_respuestas);

					// ocultar barra de progreso.....
					ProgressBar pg = (ProgressBar) _diagDescResp.findViewById(R.id.pgBar);
					if (pg != null) {
						pg.setVisibility(View.GONE);
					}// pg.

				} else {
					// ocultar barra de progreso.....
					ProgressBar pg = (ProgressBar) _diagDescResp.findViewById(R.id.pgBar);
					if (pg != null) {
						pg.setVisibility(View.GONE);
					}// pg.

					// On success, the dialog closes and the service is found by RowGuid and opened
					// with the true flag, so the download is not repeated.
					_diagDescResp.cancel();
					_diagDescResp = null;
					
					//buscar de nuevo el serv pendiente
					String cad = " SELECT Serie, Numero, NumeroServicio "+
					        " FROM   Servicios_Pendientes "+
					        " WHERE  RowGuid = '"+String.valueOf(_IdSvc).replace("'", "''")+"' ";
					rowTable r = getApp().dbHelp().ExecuteDataRow(cad);
					MostrarServicioPendiente(r.getString("Serie"), r.getInt("Numero"), r.getInt("NumeroServicio"), true);
				
				}
				
			} catch (Exception e) {
				getApp().Log().LogError("Error MainActivity.Hilo_resultadoDescargarRespuestasServPend.", e);

			}

		}
	}
}
