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

public class MainActivity extends BaseActivity {

	// Detector de doble toque: consume el evento.
	private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			return true;
		}
	}

	//region "Request codes"
	private static final int rqCode_BarCode = 0;
	/**
	 * Request codes must stay distinct from one another so that each returned result can be
	 * matched to the screen that produced it.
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
	
	private static final int rqCode_FichajeHuella = 4117;
	
	private static final int rqCode_Filt_AsignSvcEmpld = 5001;
	
	//region "Códigos de permisos"
	private static final int RECORD_REQUEST_CODE = 101;
	//endregion
	
	// Campos
	private String _imei = "";
	private Date _fechaGps = null;
	private long _lastServ = 0;
	private ObjServicio objServ = null;
	private CleanTECWS wsClt = null;
	private boolean _act_ModServ = false;
	private boolean _act_ServPend = false;
	private boolean _act_LServPend = false;
	private boolean _act_LServComp = false;
	private boolean _act_FichajeEmpl = false;
	
	private boolean _act_ModParteServ = false;
	private boolean _act_ParteServPend = false;
	private boolean _act_LPartesServPend = false;
	
	private String _fl_apk = "";
	private boolean _disable_nfc = false;
	private boolean _disable_qr = false;
	private boolean _no_ocultar_app = false;
	private boolean _no_alta_serv = false;
	private boolean _no_bt_config = false;
	private boolean _cSvPendNfc = false;
	private boolean _cSvPendNfcNoFut = false;
	private boolean _cerr1SvPendNfc = false;
	private boolean _bloqSvcSinLoc = false;
	private boolean _abrir1SvPendNfc = false;
	private boolean _soporta_nfc = false;
	private CleanTECApp _app = null;
	Logger logger = new Logger();
	private int _freqEvnPos = 0;
	private boolean _act_en_pausa = false;
	private boolean _termReg = false;
	private boolean _actModServIni = false;
	private int _tipServ_EntgProd = 0;
	private boolean _actModParteServIni = false;
	private String _logoApp = "";
	private String _logoMd5 = "";
	private TextView _txtBugs = null;
	private boolean _abrir_1servpend = false;
	private boolean _dbg_nfc = false;
	private int _codInt_Plano = 0;
	/**
	 * 0 means no tag read yet. Compared against SystemClock.elapsedRealtime, so wall-clock changes
	 * do not affect the one-second guards.
	 */
	private long _lastTmNfc = 0;
	private long _tClickLbImei = -1;
	private long _tClickLogo = -1;
	GestureDoubleTap _gestureDoubleTap = null;
	GestureDetector _gestureDetector = null;
	private boolean _crear_servc = true;
	private boolean _bloqAccSinFichEmpl = false;
	private boolean _conFichjEntd = false;
	private int _currentOrientation = 0;
	private boolean _enSegundoPlano = false;
	private long _tmSegundoPlano = 0;
	private int _botBack = 0;
	private int _tipServDef = 0;
	private boolean _crearNfc1Lect = false;
	private double _EscBot = 0;
	private int _BotFontSize = 0;
	private boolean _onResume = false;
	private Dialog _diagDescResp = null;
	private Dialog _diagAcepLeg = null;
	private String _CodigoZonaPlagas = "";
	private boolean _isZkRfidEnabled = false;
	/**
	 * 0 means no card read yet. Shared by all three tag sources for the one-second duplicate
	 * guard.
	 */
	private long _ultLectTarj = 0;
	private boolean _testKiskHuellas = false;
	/**
	 * Random id in the range 0..99998, fixed for the lifetime of this activity instance.
	 */
	private int _idActvd = (new Random()).nextInt(99999);
	private int _SplashDurac = 0;
	private Dialog _diagSplash = null;
	private android.net.Uri _flShare = null;
	private int _intvNfc_NewSvc = 0;
	private boolean _onPause = false;
	//endregion

    //region "Listeners"

	private BroadcastReceiver bcReceiverMsgWebService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// A broadcast with no action makes equals throw, and it is logged through the
				// catch.
				if(intent.getAction().equals("syrador.ad.cleantec.msg_webservice")){
					// Debug tracing runs only when debug logging is on and the device model
					// contains "BM7550".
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
				// A missing TagNfc extra makes equals throw. It ends in the catch below and is
				// logged as an error instead of being ignored silently.
				if(intent.getStringExtra("TagNfc").equals("")) return;
				// While an employee clock-in is required and none is recorded, tags are dropped
				// before any timestamp changes.
				if (_bloqAccSinFichEmpl && !_conFichjEntd) return;
				intent.getLongExtra("TimeTagNfc", 0);
				
				
				// Two one-second windows run here. _lastTmNfc is stamped before the _ultLectTarj
				// check, so a broadcast rejected by the second check still restarts the first
				// window.
				if (_lastTmNfc > 0 && SystemClock.elapsedRealtime() - _lastTmNfc < 1000) return;
				_lastTmNfc = SystemClock.elapsedRealtime();
				
				if (_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return; // Retardo de 1 segundo para evitar lecturas duplicadas de la etiqueta.
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverTagNfc.Init;");
				}
				
				// Stamped before the sleep and interpretation, so a failing read still counts
				// toward the one-second guard.
				_ultLectTarj = SystemClock.elapsedRealtime();
				// Breve retardo antes de interpretar la etiqueta.
				Thread.sleep(100);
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
				// -1 means the sender gave no count, either with no extras or with the key absent.
				// A present key is read as is, and 0 is only the fallback for a non-int value.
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
				
				// Pending counts are refreshed first. The completed count is then recomputed
				// without an argument, so both figures update from a single broadcast.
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
				// Same convention: -1 when the broadcast carries no "completados" count.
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
				// A null or empty file name is ignored, so the update button only appears for a
				// real file name.
				if (intent.getStringExtra("apk")== null )return;
				if (intent.getStringExtra("apk").equals("")) return;
				_fl_apk = intent.getStringExtra("apk");
				// The button is shown for any file name. Only names ending in ".apk" may launch
				// the installer, and only when the wsad_lanzar_apk_auto parameter is true.
				MostrarBotonUpdate();
				if(_fl_apk.endsWith(".apk")) {
					if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_lanzar_apk_auto)){
						// The file is expected directly under the app's internal files directory,
						// for example files/<name>.apk. Any failure to start the installer is
						// logged by the catch below.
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
				// The clock-in block is checked before the null check, so every call returns here
				// while access is locked.
				if (_bloqAccSinFichEmpl && !_conFichjEntd) return;
				
				if (nfcCode == null) return;
				if (nfcCode.trim().equals("")) return;
				if (_lastTmNfc > 0 && SystemClock.elapsedRealtime() - _lastTmNfc < 1000) return;
				_lastTmNfc = SystemClock.elapsedRealtime();
				
				if (_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return; // Retardo de 1 segundo para evitar lecturas duplicadas de la etiqueta.
				_ultLectTarj = SystemClock.elapsedRealtime();
				
				// Timestamps were already stamped above. A tag read while the pending list, the
				// clock-in screen or the pause is active is discarded but still opens the
				// one-second window.
				if(!_act_LServPend && !_act_FichajeEmpl && !_act_en_pausa )
					InterpretarCodigoBarras(nfcCode.trim());
				/* Interpreta el tag NFC recibido. */
			}catch(Exception e){
				getApp().Log().LogError("Error MainActivity.nfcListener.NfcLeido.", e, true);
			}
		}
	};

	private String _url_web = "";

	private BroadcastReceiver bcReceiverPosicActualizada = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverPosicActualizada.Init;");
				}
				
				PosicionActualizada();
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverPosicActualizada.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverPosicActualizada.", e, true);
			}
		}
	};

	private long _LastFichajeHuella = 0;
	//endregion

	private BroadcastReceiver bcReceiverFichajeHuella = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverFichajeHuella.Init;");
				}
				
				MostrarFichajeHuella(true);
				
				if(getApp().logDebug() && Build.MODEL.indexOf("BM7550")>= 0 ) {
					getApp().Log().LogDebug("DBG.MainActivity.bcReceiverFichajeHuella.Fin;");
				}
			}catch(Exception e){
				getApp().Log().LogError("Error bcReceiverFichajeHuella.", e, true);
			}
		}
		
	};

	private Lazy<IHardwareSource> _hardwZk = null;

	private RfidListener zkRfidListener = new RfidListener() {
		@Override
		public void onRfidRead(String code) {
			String code_inv = "";
			try{
				if(code == null) return;
				if(code.trim().equals("")) return;
				// Paused, NFC-disabled and blocked reads return before the timestamp is stamped,
				// so they never start the one-second window.
				if(_onPause) return;
				if(_disable_nfc) return;
				if (_bloqAccSinFichEmpl && !_conFichjEntd) return;
				// _ultLectTarj is shared with the NFC broadcast and the NfcLeidoListener paths. A
				// read from any source mutes the other two for one second.
				if (_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return; // Retardo de 1 segundo para evitar lecturas duplicadas de la etiqueta.
				// The window is stamped before the beep and interpretation, so a read that later
				// throws still suppresses repeats for a second.
				_ultLectTarj = SystemClock.elapsedRealtime();
				
				code = code.trim();
				
				// Only 16-character reads are rewritten. "88" drops the prefix and keeps 14
				// characters; "DD00" drops 4 and trims trailing zero padding; "08" drops 2, trims
				// the padding and also builds a byte-reversed copy. Any other length or prefix
				// passes through unchanged with code_inv left empty.
				if(code.length() == 16) {
					if (code.startsWith("88")) {
						code = code.substring(2);
					}else if(code.startsWith("DD00")){
						code = code.substring(4);
						if(code.endsWith("000000"))	
							code = code.replace("000000", "");
						else if(code.endsWith("0000"))
							code = code.replace("0000", "");
					}else if(code.startsWith("08")){
						code = code.substring(2);
						if(code.endsWith("000000"))
							code = code.replace("000000", "");
						else if(code.endsWith("0000"))
							code = code.replace("0000", "");
						
						// Invierte el orden de los bytes (pares de caracteres hexadecimales).
						int charc = 2;
						for(int i=0; i<code.length(); i+= charc){
							code_inv = code.substring(i, i + charc) + code_inv;
						}
					}
				}
				
				getApp().SonidoBeep();
				InterpretarCodigoBarras(code.trim(), code_inv);
			}catch(Exception e){
				getApp().Log().LogError("Error MainActivity.onRfidRead.", e);
			}
		}
	};



}
