package syrador.ad.cleantec;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import syrador.ad.cleantec.Objetos.ObjInfoActividad;
import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsTokenFirebase;

/**
 * The app's Application: opens the local database, builds the helper objects the screens reach
 * through it, and keeps the settings, the sync state and the cross-screen state of the process.
 */
public class CleanTECApp extends Application {

    // **********************
    // Preferencias
    // **********************

    // Claves de las preferencias propias de la aplicación (las de los ajustes están en SettingKeys)
    private static final String PREF_IDENTIFICADOR_TERMINAL = "Identificador_Terminal";
    private static final String PREF_CODIGO_EMPAREJAMIENTO = "CodigoEmparejamiento";
    private static final String PREF_EMAIL_EMPAREJAMIENTO = "EmailEmparejamiento";
    private static final String PREF_CODEMPLD_EMPAREJAMIENTO = "CodEmpldEmparejamiento";
    private static final String PREF_CODALFEMPLD_EMPAREJAMIENTO = "CodAlfEmpldEmparejamiento";
    private static final String PREF_USAR_VBARCODESCANER = "usar_vbarcodescaner";
    private static final String PREF_LOG_DEPURACION = "log_depuracion";
    private static final String PREF_IDENTIFICA_TRADUCCIONES = "identifica_traducciones";
    private static final String PREF_PASS_APLICACION_HASH = "pass_aplicacion_hash";
    private static final String PREF_DB_CIFRADA = "db_cifrada";
    private static final String PREF_DB_KEY_CIFRADO = "db_key_cifrado";
    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_BUG_REPORT = "bug_report";
    private static final String PREF_WS_TOKEN = "ws_token";
    private static final String PREF_WS_TOKEN_FECHABAJA = "ws_token_fechabaja";
    private static final String PREF_WS_TOKEN_SEMILLA = "ws_token_semilla";
    private static final String PREF_FECHA_PRECARGA = "fecha_precarga";
    private static final String PREF_FECHA_CARGA_WSPROD = "fecha_carga_wsprod";
    private static final String PREF_FECHA_CACHE_FIN = "fecha_cache_fin";

    /** Fichero de preferencias del estado de sincronización (fechas de carga y últimos ids por tabla). */
    private static final String PREFS_SYNC = "CleanTECApp_Sync";

    /** Tablas de una actualización completa de la caché, con el nombre con que se marcan al terminar. */
    private static final String[] TABLAS_CACHE = {
            "areas", "zonas", "empleados", "cuestionarios_opciones", "cuestionarios_preguntas", "series",
            "sitios", "tiposservicios", "tiposservicios_asociaciones", "tiposservicios_estados",
            "tiposservicios_incidencias", "tipossitios", "turnos", "vehiculos", "sitios_codigos",
            "sitios_contratos", "partes_servicios_pendientes", "servicios_pendientes", "motivos",
            "empleados_codigosfichaje", "horarios", "horarioslin", "tiposincidencias",
            "tiposincidencias_estados", "incidencias", "oficios", "tiposproductos", "productos",
            "proveedores", "ambitos", "sitios_ambitos", "gruposservicios", "gruposservicioslin",
            "gruposservicios_causasproblemas", "tiposservicios_ficheros", "periodicidades", "cuestionarios",
            "sitios_ficheros", "clientes", "tiposservicios_califincd",
            "tipossitios_tiposservicios", "empleadosexternos", "gruposempleados", "productosnoentregar",
            "productosentregamax", "contenedores", "listasproductos", "listasproductos_lineas",
            "listasproductos_gruposempleados", "terminales", "servicios_completados",
            "servicios_completados_incidencias", "servicios_completados_productos",
            "servicios_completados_respuestas", "servicios_completados_ficheros", "traspasos_pendientes",
            "traspasoslineas_pendientes", "cuestionarios_visibilidad", "cuestionarios_respuestascascada",
            "cuestionarios_grupos", "servicios_pendientes_respuestas", "partestrabajo_incompletos",
            "partestrabajo_servicios_incompletos", "partestrabajo_historico",
            "partestrabajo_servicios_historico", "partestrabajo_inasistencias_historico", "planos",
            "empleados_huellas", "tipossitios_ficheros", "calificacionincidencias", "empleados_filtrosturnos",
            "municipios", "gruposincidencias", "recorridos", "recorridoslin", "recorridos_tiposservicios",
            "partestrabajo_servicios_respuestas_historico", "servicios_pendientes_recursos",
            "calendariolaboral", "gruposestados", "gruposestados_estados", "empleados_horarios",
            "grupostiposincidencias", "grupostiposincidencias_incidencias", "partes_servicios_completados",
            "partes_servicios_completados_incidencias", "partes_servicios_completados_productos",
            "sitios_padres", "tiposservicios_listasproductos", "almacenes", "cuestionarios_bloqestado",
            "tiposservicios_numfotos", "tiposdocumentos", "productos_ambitos", "cuestionarios_obligatoriedad",
            "sitios_contactos", "sitios_contactos_ambitos", "sitios_plagasaux", "resx_strings",
            "empleados_ficheros", "tiposservicios_grupoestadosareas", "productos_lotesnumerosserie",
            "terminales_configempleados"
    };

    private static final String CANAL_NOTIFICACIONES = "cleantec_estado";
    private static final int ID_NOTIFICACION_ESTADO = 1001;

    // **********************
    // Objetos auxiliares
    // **********************

    private dbCleanTEC _dbHelp = null;
    private dbFunctions _dbFunc = null;
    private Logger _log = null;
    // Handles of other parts
    private CleanTECWS _wsCl = null;
    private EnviosWs _envWs = null;
    private TablasCache _dtCache = null;
    private TablasCache2 _dtCache2 = null;

    /** Cliente del servicio web. */
    public CleanTECWS wsCl() { return _wsCl; }

    /** Envío de los registros pendientes al servicio web. */
    public EnviosWs envWs() { return _envWs; }

    /** Escritura en la caché local de las tablas descargadas. */
    public TablasCache dtCache() { return _dtCache; }

    /** Descarga de los datos en zip (GetData.aspx). */
    public TablasCache2 dtCache2() { return _dtCache2; }

    private Cuestionarios _dtCuest = null;

    /** Cuestionarios de los servicios y de los fichajes. */
    public Cuestionarios dtCuest() { return _dtCuest; }

    // Data access of each module, the NFC intent parser and the fingerprint reader
    private DatosTareas _dtTareas = null;
    private DatosPartesServicios _dtPartesServicios = null;
    private DatosPartesTrabajo _dtPartTrabj = null;
    private DatosAlmacenTraspasos _dtAlmacenTraspasos = null;
    private DatosEmpleadosExternos _dtEmpleadosExternos = null;
    private DatosSitio _dtSitios = null;
    private DatosTraspasosActivos _dtTraspAct = null;
    private NfcParser _nfcPars = null;
    private cn.com.pelnofen.fp.FingerprintScanner _mFScanner = null;

    public DatosTareas dtTareas() { return _dtTareas; }
    public DatosPartesServicios dtPartesServicios() { return _dtPartesServicios; }
    public DatosPartesTrabajo dtPartTrabj() { return _dtPartTrabj; }
    public DatosAlmacenTraspasos dtAlmacenTraspasos() { return _dtAlmacenTraspasos; }
    public DatosEmpleadosExternos dtEmpleadosExternos() { return _dtEmpleadosExternos; }
    public DatosSitio dtSitios() { return _dtSitios; }
    public DatosTraspasosActivos dtTraspAct() { return _dtTraspAct; }

    /** Lectura del código de las etiquetas NFC de un Intent. */
    public NfcParser nfcPars() { return _nfcPars; }

    /** Lector de huellas de los terminales BM7500/BM7550; null en los demás. */
    public cn.com.pelnofen.fp.FingerprintScanner mFScanner() { return _mFScanner; }

    // **********************
    // Estado
    // **********************

    public HashMap<String, Boolean> _arrCache = new HashMap<String, Boolean>();
    public String[][] NfctechList = null;

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private long _timeAppStart = 0;
    private double _dbVersion = -1;
    private boolean _dbVersionLeida = false;
    private int _tipoLicencia = 0;
    private boolean _syncParams = false;
    private long _inicioSync = 0;
    private int _cuentaSitiosDescarga = 0;
    private int _cuentaFicherosDescarga = 0;
    private int _cuentaSitiosPlagasAuxDescarga = 0;
    private int _estadoDescargaRespServPend = 0;
    private long _lastRecibidorAlarmCache = 0;
    private long _lastRecibidorAlarmCachePend = 0;
    private long _diferenciaHoraServidor = 0;
    private boolean _camaraSamsung = false;
    private boolean _mainActInit = false;
    private boolean _aplicacionIniciada = false;
    private boolean _desactivarNotificacionesEstado = false;
    private boolean _kioskoIniciado = false;
    private long _ultRotarPantalla = 0;
    private int _lastEmpleado = 0;
    private int _lastTurno = 0;
    private int _ultimoSitioFichaje = 0;
    private ObjParteTrabajo _parteTrabajo = null;
    private ObjServicio _objetoServicio = null;
    private final HashMap<String, ObjInfoActividad> _infoActividades = new HashMap<String, ObjInfoActividad>();
    private final HashMap<Integer, Integer> _newSites = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> _newEmplExt = new HashMap<Integer, Integer>();
    private final List<NfcLeidoListener> _nfcListeners = new ArrayList<NfcLeidoListener>();
    private final List<TablaSincronizadaListener> _tablaSincronizadaListeners = new ArrayList<TablaSincronizadaListener>();
    private final HashMap<String, String> _traducciones = new HashMap<String, String>();

    // Posición
    private double _gpsLatitud = 0;
    private double _gpsLongitud = 0;
    private float _locAccuracy = 0;
    private long _ultPosGps = 0;
    private boolean _esGps = false;

    private BroadcastReceiver _recibidorPantalla = null;
    private BroadcastReceiver _recibidorEventos = null;

    // **********************
    // Ciclo de vida
    // **********************

    @Override
    public void onCreate() {
        super.onCreate();
        _timeAppStart = SystemClock.elapsedRealtime();
        try {
            _log = Logger.getInstance(this);
            // Koin (device SDK): this Context and Application and the SDK's koinModules, before the
            // database's creation clears the device's fingerprint service
            KoinCleanTEC.iniciar(this);
            _dbHelp = new dbCleanTEC(this, getPreferencias().getBoolean(PREF_DB_CIFRADA, false));
            _dbFunc = new dbFunctions(this);
            // Opening it now creates or upgrades the database before the first screen asks for it
            _dbHelp.ExecuteScalar_Int("PRAGMA user_version");
            CargarTipoLicencia();
            // Handles of other parts
            _wsCl = new CleanTECWS(this);
            _dtCache = new TablasCache(this);
            _dtCache2 = new TablasCache2(this);
            _dtCuest = new Cuestionarios(this);
            _envWs = new EnviosWs(this);
            _dtTareas = new DatosTareas(this);
            _dtPartesServicios = new DatosPartesServicios(this);
            _dtPartTrabj = new DatosPartesTrabajo(this);
            _dtAlmacenTraspasos = new DatosAlmacenTraspasos(this);
            _dtEmpleadosExternos = new DatosEmpleadosExternos(this);
            _dtSitios = new DatosSitio(this);
            _dtTraspAct = new DatosTraspasosActivos(this);
            _nfcPars = new NfcParser(this);
            if (EsTabletHuellas())
                _mFScanner = new cn.com.pelnofen.fp.FingerprintScanner();
            // IniciarClase binds its Handlers to the calling thread's Looper: here the main one. The
            // first send goes 5 s after start, then one every 5 minutes.
            _envWs.IniciarClase();

            NfctechList = new String[][]{
                    new String[]{NfcA.class.getName()}, new String[]{NfcB.class.getName()},
                    new String[]{NfcF.class.getName()}, new String[]{NfcV.class.getName()},
                    new String[]{IsoDep.class.getName()}, new String[]{Ndef.class.getName()},
                    new String[]{MifareClassic.class.getName()}, new String[]{MifareUltralight.class.getName()}};

            // Translations: Restring supplies them as string resources, Reword puts them in the inflated views
            dev.b3nedikt.restring.Restring.init(this);
            dev.b3nedikt.viewpump.ViewPump.init(dev.b3nedikt.reword.RewordInterceptor.INSTANCE);
            InicializaTraducciones();
            RegistrarRecibidores();
        } catch (Exception ex) {
            if (_log != null) _log.LogError("Error CleanTECApp.onCreate.", ex);
            else android.util.Log.e("syrador.ad.cleantec", "Error CleanTECApp.onCreate. " + ex);
        }
    }

    /**
     * Broadcasts only a receiver registered at run time gets: screen on/off (RecibidorBoot relays
     * them and brings the clock-in screen back) and low battery / connectivity changes
     * (RecibidorEventosDispositivo stores and sends them).
     */
    private void RegistrarRecibidores() {
        _recibidorPantalla = new RecibidorBoot();
        IntentFilter filtro = new IntentFilter();
        filtro.addAction(Intent.ACTION_SCREEN_ON);
        filtro.addAction(Intent.ACTION_SCREEN_OFF);
        _recibidorEventos = new RecibidorEventosDispositivo();
        IntentFilter filtroEventos = new IntentFilter();
        filtroEventos.addAction(Intent.ACTION_BATTERY_LOW);
        filtroEventos.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(_recibidorPantalla, filtro, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(_recibidorEventos, filtroEventos, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(_recibidorPantalla, filtro);
            registerReceiver(_recibidorEventos, filtroEventos);
        }
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public long timeAppStart() {
        return _timeAppStart;
    }

    public boolean AplicacionIniciada() {
        return _aplicacionIniciada;
    }

    public boolean MainActInit() {
        return _mainActInit;
    }

    public void Set_MainActInit(boolean valor) {
        _mainActInit = valor;
        if (valor) _aplicacionIniciada = true;
    }

    /** Closes the database and the log before the process ends. */
    public void DestruirObjetos() {
        try {
            if (_recibidorPantalla != null) {
                unregisterReceiver(_recibidorPantalla);
                _recibidorPantalla = null;
            }
            if (_recibidorEventos != null) {
                unregisterReceiver(_recibidorEventos);
                _recibidorEventos = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (_dbHelp != null) _dbHelp.close();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.DestruirObjetos.", ex);
        }
        if (_log != null) _log.close();
    }

    /** Restarts the process: MainActivity is started again by an alarm shortly after the kill. */
    public void ReIniciarAplicacion() {
        try {
            Intent inicio = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (inicio == null) inicio = new Intent().setClassName(this, Constantes.PACKAGE + ".MainActivity");
            inicio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 123457, inicio,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pi);
            DestruirObjetos();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ReIniciarAplicacion.", ex);
        }
    }

    /**
     * The start MainActivity asks for: checks the terminal with the server (the answer, through
     * "msg_webservice", makes MainActivity pair it or download its parameters) and schedules the
     * first alarms.
     */
    public void IniciarAplicacion() {
        try {
            ProgramarAlarmas();
            ComprobarParamEnvioPosicion();
            if (!wsUrl().equals("") && CheckInternet()) wsCl().ImeiValido();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.IniciarAplicacion.", ex);
        }
    }

    /** First shot of the repeating alarms: cache refresh, pending services, products, fingerprint clock-in. */
    private void ProgramarAlarmas() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        long ahora = SystemClock.elapsedRealtime();
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, ahora + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, IntentAlarma("RecibidorAlarmCache", 3002));
        // request code 0: RecibidorAlarmCacheServPend cancels and re-arms its alarm under that code
        if (Get_minCacheSPend() > 0)
            am.set(AlarmManager.ELAPSED_REALTIME, ahora + Get_minCacheSPend() * 60000L, IntentAlarma("RecibidorAlarmCacheServPend", 0));
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, ahora + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, IntentAlarma("RecibidorAlarmWsProductos", 3004));
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, ahora + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, IntentAlarma("RecibidorAlarmFichajeHuellas", 3005));
    }

    /** Asks the server for the terminal's parameters again (after the settings changed). */
    public void ActualizarParametros() {
        try {
            // The settings screen writes the addresses straight to the preferences; the client takes them here
            wsCl().ActualizarUrlWs(wsUrl());
            wsCl().ActualizarUrlWsBackup(wsUrlBackup());
            if (wsUrl().equals("")) return;
            wsCl().ParametrosXmlTerminal();
            wsCl().ParametrosTerminal();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ActualizarParametros.", ex);
        }
    }

    public void ActualizarDatosCache() {
        _inicioSync = SystemClock.elapsedRealtime();
        new Thread(new ActualizarCache(this)).start();
    }

    public void ActualizarDatosCacheFicheros() {
        new Thread(new ActualizarCacheFicheros(this)).start();
    }

    public void ActualizarDatosCacheServPend() {
        new Thread(new ActualizarCacheServPend(this)).start();
    }

    /**
     * After a parameter update: when the server offers a newer version (wsad_apk_numversion,
     * wsad_url_apk), the APK is downloaded into the app's files and MainActivity is told
     * ("msg_update_apk", extra "apk" = file name).
     */
    public void ComprobarNuevaVersion() {
        try {
            if (_dbFunc == null) return;
            final String url = _dbFunc.ValorParametro(SqlKeys.wsad_url_apk).trim();
            int version = _dbFunc.ValorIntParametro(SqlKeys.wsad_apk_numversion, 0);
            if (url.equals("") || version <= VersionAplicacion()) return;
            new Thread(() -> DescargarApk(url)).start();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ComprobarNuevaVersion.", ex);
        }
    }

    private void DescargarApk(String url) {
        try {
            String nombre = Uri.parse(url).getLastPathSegment();
            if (nombre == null || nombre.equals("")) nombre = "cleantec.apk";
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            con.setConnectTimeout(wsTimeout() * 1000);
            con.setReadTimeout(wsTimeout() * 1000);
            if (!wsUser().equals("") && !wsPass().equals(""))
                con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((wsUser() + ":" + wsPass()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            if (con.getResponseCode() != 200) return;
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(new File(getFilesDir(), nombre))) {
                Copiar(in, out);
            }
            Intent in = new Intent(Constantes.BROADCAST_UPDATE_APK);
            in.putExtra("apk", nombre);
            sendBroadcast(in);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.DescargarApk.", ex);
        }
    }

    /** Tells the screens to recount what is waiting to be sent. */
    public void ActualizarTransacionesPendientes() {
        sendBroadcast(new Intent(Constantes.BROADCAST_UPDATE_WS_PENDIENTES));
    }

    /** Popup with the pending services (ActivityDialogTabla); repeated by alarm until it is closed. */
    public void DialogoServiciosPendientes() {
        try {
            Intent in = new Intent().setClassName(this, Constantes.PACKAGE + ".ActivityDialogTabla");
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra("sql", _dbFunc.sqlLServiciosPendientes());
            in.putExtra("titulo", getString(R.string.core_msg_servicios_pendientes));
            in.putExtra("PopNotifServcPend", "1");
            startActivity(in);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 60000L,
                    IntentAlarma("RecibidorRepetirNotifServcPend", 3006));
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.DialogoServiciosPendientes.", ex);
        }
    }

    public void RepetirNotificacion_ServiciosPendientes() {
        SonidoNotificacion();
        VibrarTerminal();
        DialogoServiciosPendientes();
    }

    public void CancelarAlrma_ReptNofif_ServcPend() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am != null) am.cancel(IntentAlarma("RecibidorRepetirNotifServcPend", 3006));
    }

    // **********************
    // Objetos auxiliares
    // **********************

    public dbCleanTEC dbHelp() {
        return _dbHelp;
    }

    public dbFunctions dbFunc() {
        return _dbFunc;
    }

    public Logger Log() {
        if (_log == null) _log = Logger.getInstance(this);
        return _log;
    }

    // **********************
    // Preferencias
    // **********************

    private SharedPreferences getPreferencias() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private String getPrefString(String clave) {
        try {
            String valor = getPreferencias().getString(clave, "");
            return valor == null ? "" : valor;
        } catch (ClassCastException ex) {
            return String.valueOf(getPreferencias().getAll().get(clave));
        }
    }

    private void setPrefString(String clave, String valor) {
        getPreferencias().edit().putString(clave, valor == null ? "" : valor).commit();
    }

    /** A setting stored as an int or as numeric text (EditIntegerPreference or not); 0 when absent or not a number. */
    private int getPrefEntero(String clave) {
        Object valor = getPreferencias().getAll().get(clave);
        if (valor instanceof Integer) return (Integer) valor;
        if (valor != null && isNumeric(valor.toString().trim())) return (int) Double.parseDouble(valor.toString().trim());
        return 0;
    }

    /** Decrypts a setting kept encrypted by EncryptedEditTextPreference; "" when empty or unreadable. */
    private String getPrefCifrada(String clave) {
        String valor = getPrefString(clave);
        if (valor.equals("")) return "";
        try {
            return new TrippleDes().decrypt(valor);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.getPrefCifrada (" + clave + ").", ex);
            return "";
        }
    }

    /** Stores a setting the way EncryptedEditTextPreference does: encrypted, on one line; "" clears it. */
    private void setPrefCifrada(String clave, String valor) {
        if (valor == null || valor.equals("")) {
            getPreferencias().edit().remove(clave).commit();
            return;
        }
        try {
            setPrefString(clave, new TrippleDes().encrypt(valor).replace("\n", ""));
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.setPrefCifrada (" + clave + ").", ex);
        }
    }

    public String wsUrl() {
        return wsUrl(false);
    }

    /** The web-service URL as the settings hold it (true: exactly as stored, untrimmed). */
    public String wsUrl(boolean comoGuardada) {
        String url = getPrefString(SettingKeys.ws_url);
        return comoGuardada ? url : url.trim();
    }

    public String wsUrlBackup() {
        return getPrefString(SettingKeys.ws_url_backup).trim();
    }

    public void SetWsUrl(String url) {
        setPrefString(SettingKeys.ws_url, url);
        if (_wsCl != null) _wsCl.ActualizarUrlWs(wsUrl());
    }

    public void SetWsUrlBackup(String url) {
        setPrefString(SettingKeys.ws_url_backup, url);
        if (_wsCl != null) _wsCl.ActualizarUrlWsBackup(wsUrlBackup());
    }

    /** URL change sent by the server as a parameter, unless the settings ask to ignore it. */
    public String GetUrlWsChange() {
        return UrlWsCambio(SqlKeys.ws_url_change, SqlKeys.ws_url_change_date);
    }

    public String GetUrlWsBackupChange() {
        return UrlWsCambio(SqlKeys.ws_url_backup_change, SqlKeys.ws_url_backup_change_date);
    }

    private String UrlWsCambio(String claveUrl, String claveFecha) {
        try {
            if (getPreferencias().getBoolean(SettingKeys.ignorar_parametro_url_ws, false)) return "";
            if (_dbFunc == null || DBVersion() <= 0) return "";
            String url = _dbFunc.ValorParametro(claveUrl).trim();
            if (url.equals("")) return "";
            String fecha = _dbFunc.ValorParametro(claveFecha).trim();
            if (!fecha.equals("")) {
                Date desde = ParseFecha(fecha);
                if (desde != null && desde.after(new Date())) return "";
            }
            return url;
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.UrlWsCambio.", ex);
            return "";
        }
    }

    public String wsUser() {
        return getPrefString(SettingKeys.ws_user).trim();
    }

    public void SetWsUser(String user) {
        setPrefString(SettingKeys.ws_user, user);
    }

    public String wsPass() {
        return getPrefCifrada(SettingKeys.ws_pass);
    }

    public void SetWsPass(String pass) {
        setPrefCifrada(SettingKeys.ws_pass, pass);
    }

    /** Seconds; the settings screen stores it as an int (EditIntegerPreference) or as text. */
    public int wsTimeout() {
        int segundos = getPrefEntero(SettingKeys.ws_timeout);
        return segundos > 0 ? segundos : 60;
    }

    public String passApplication() {
        return getPrefCifrada(SettingKeys.pass_aplicacion);
    }

    public void SetAppPass(String pass) {
        setPrefCifrada(SettingKeys.pass_aplicacion, pass);
    }

    public String passAppHash() {
        return getPrefString(PREF_PASS_APLICACION_HASH);
    }

    public void SetAppPassHash(String hash) {
        setPrefString(PREF_PASS_APLICACION_HASH, hash);
    }

    public String CodigoEmparejamiento() {
        return getPrefString(PREF_CODIGO_EMPAREJAMIENTO);
    }

    public void SetCodigoEmparejamiento(String codigo) {
        SetCodigoEmparejamiento(codigo, false);
    }

    /** borrarEmpleado: the pairing employee codes belong to the previous code and are cleared. */
    public void SetCodigoEmparejamiento(String codigo, boolean borrarEmpleado) {
        SetCodigoEmparejamiento(codigo, borrarEmpleado, false);
    }

    /** borrarEmail: the pairing e-mail is cleared as well. */
    public void SetCodigoEmparejamiento(String codigo, boolean borrarEmpleado, boolean borrarEmail) {
        SharedPreferences.Editor ed = getPreferencias().edit();
        ed.putString(PREF_CODIGO_EMPAREJAMIENTO, codigo == null ? "" : codigo);
        if (borrarEmpleado) {
            ed.remove(PREF_CODEMPLD_EMPAREJAMIENTO);
            ed.remove(PREF_CODALFEMPLD_EMPAREJAMIENTO);
        }
        if (borrarEmail) ed.remove(PREF_EMAIL_EMPAREJAMIENTO);
        ed.commit();
    }

    public String EmailEmparejamiento() {
        return getPrefString(PREF_EMAIL_EMPAREJAMIENTO);
    }

    public void SetEmailEmparejamiento(String email) {
        setPrefString(PREF_EMAIL_EMPAREJAMIENTO, email);
    }

    public int CodEmpldEmparejamiento() {
        return getPrefEntero(PREF_CODEMPLD_EMPAREJAMIENTO);
    }

    public void SetCodEmpldEmparejamiento(int codigo) {
        getPreferencias().edit().putInt(PREF_CODEMPLD_EMPAREJAMIENTO, codigo).commit();
    }

    public String CodAlfEmpldEmparejamiento() {
        return getPrefString(PREF_CODALFEMPLD_EMPAREJAMIENTO);
    }

    public void SetCodAlfEmpldEmparejamiento(String codigo) {
        setPrefString(PREF_CODALFEMPLD_EMPAREJAMIENTO, codigo);
    }

    /** Debug logging (settings checkbox "log_depuracion"). Must not log: Logger.LogDebug asks it first. */
    public boolean logDebug() {
        try {
            return getPreferencias().getBoolean(PREF_LOG_DEPURACION, false);
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean usarVision() {
        return getPreferencias().getBoolean(PREF_USAR_VBARCODESCANER, false);
    }

    /** Crash/ANR reporting (on unless the setting turns it off). */
    public boolean BugReport() {
        return getPreferencias().getBoolean(PREF_BUG_REPORT, true);
    }

    // **********************
    // Base de datos
    // **********************

    /** Data version from PARAMETROS "BDVersion", cached; &lt;= 0 while no parameters were received. */
    public double DBVersion() {
        return DBVersion(false);
    }

    public double DBVersion(boolean recargar) {
        if (recargar || !_dbVersionLeida) {
            double version = -1;
            try {
                if (_dbFunc != null) {
                    String valor = _dbFunc.ValorParametro(SqlKeys.BDVersion).trim().replace(",", ".");
                    if (!valor.equals("") && isNumeric(valor)) version = Double.parseDouble(valor);
                    _dbVersionLeida = true;
                }
            } catch (Exception ex) {
                Log().LogError("Error CleanTECApp.DBVersion.", ex);
            }
            _dbVersion = version;
        }
        return _dbVersion;
    }

    /** Re-reads the cached parameter values after PARAMETROS changed. */
    public void RecargarParametrosDB() {
        DBVersion(true);
    }

    public void SetDbCifrada(boolean cifrada) {
        getPreferencias().edit().putBoolean(PREF_DB_CIFRADA, cifrada).commit();
    }

    public String get_db_key_cifrado() {
        return getPrefString(PREF_DB_KEY_CIFRADO);
    }

    public void Set_db_key_cifrado(String clave) {
        setPrefString(PREF_DB_KEY_CIFRADO, clave);
    }

    public String getRandomString(int longitud) {
        final String caracteres = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(longitud);
        for (int i = 0; i < longitud; i++) sb.append(caracteres.charAt(rnd.nextInt(caracteres.length())));
        return sb.toString();
    }

    public int TipoLicencia() {
        return _tipoLicencia;
    }

    public void SetTipoLicencia(int tipo) {
        _tipoLicencia = tipo;
    }

    /**
     * The terminal's licence (Constantes.TipoLicenciaTerminal) from its parameter Term_TipoLicencia,
     * each time the parameters are loaded: at start and after each download. Where employees log in
     * under their own licence (Terminales_LicenciaLoginEmpleado), the logged-in one's still decides.
     */
    public void CargarTipoLicencia() {
        _tipoLicencia = _dbFunc.ValorIntParametro(SqlKeys.Term_TipoLicencia);
        if (_dbFunc.codEmpleado_Login() > 0) _dbFunc.AsignaLicencia(_dbFunc.codEmpleado_Login());
    }

    public void SetFechaPrecarga() {
        getPreferenciasSync().edit().putLong(PREF_FECHA_PRECARGA, System.currentTimeMillis()).commit();
    }

    /** Deletes every row the terminal holds (before pairing it again); the schema stays. */
    public void BorrarDatosTerminal() {
        try {
            List<rowTable> tablas = _dbHelp.ExecuteDataRows("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%' ");
            if (tablas != null)
                for (rowTable t : tablas)
                    _dbHelp.ExecuteNonQuery("DELETE FROM \"" + t.getString("name").replace("\"", "\"\"") + "\"");
            DBVersion(true);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.BorrarDatosTerminal.", ex);
        }
    }

    /** Deletes the untransferred rows whose parent is gone: those ActivityAjustes.MostrarInfoTransPend counts as
     *  Huerfanos, with its joins and conditions, in its order (parents before their lines). */
    public void BorrarDatosHuerfanosTerminal() {
        String tarea = " LEFT JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea WHERE T.IdTarea IS NULL ";
        String parte = " LEFT JOIN Pda_Partes_Servicios AS PS ON PS.IdParteServicio = R.IdParteServicio WHERE PS.IdParteServicio IS NULL ";
        String traspaso = " LEFT JOIN PDA_Almacen_Traspasos AS PS ON PS.Id = R.Id WHERE PS.Id IS NULL ";
        String[][] huerfanos = { {"PDA_Tareas_Ficheros", tarea}, {"PDA_Tareas_Respuestas", tarea}, {"PDA_Tareas_CodigosAdicionales", tarea},
            {"PDA_FichajeEmpleado_Respuestas", " LEFT JOIN PDA_FichajeEmpleado AS T ON T.IdFichaje = R.IdFichaje WHERE ( T.IdFichaje IS NULL OR T.NumeroLinea <= 0 OR T.NumeroLinea IS NULL ) "},
            {"PDA_TraspasosActivos_Lineas", " LEFT JOIN PDA_TraspasosActivos AS T ON T.IdTraspaso = R.IdTraspaso WHERE T.IdTraspaso IS NULL "},
            {"Pda_Partes_Servicios_Ficheros", parte}, {"Pda_Partes_Servicios_Incidencias", parte}, {"Pda_Partes_Servicios_Productos", parte}, {"Pda_Partes_Servicios_Pausas", parte},
            {"Pda_Partes_Servicios_Productos_LotesNumerosSerie", " LEFT JOIN Pda_Partes_Servicios_Productos AS T ON T.IdParteServicio = R.IdParteServicio AND T.NumLinea = R.NumLinea "
                    + " LEFT JOIN Pda_Partes_Servicios AS PS ON PS.IdParteServicio = R.IdParteServicio WHERE ( T.IdParteServicio IS NULL OR PS.IdParteServicio IS NULL ) "},
            {"PDA_Almacen_Traspaso_PartesServicios", traspaso}, {"PDA_Almacen_Traspaso_Movimientos", traspaso},
            {"PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie", " LEFT JOIN PDA_Almacen_Traspaso_Movimientos AS PS ON PS.Id = R.IdInternoTraspaso AND PS.NumeroLineaMov = R.NumeroLineaMov WHERE PS.Id IS NULL "},
            {"PDA_Tareas_GpsEstados", tarea} };
        for (String[] h : huerfanos) {
            try {
                _dbHelp.ExecuteNonQuery("DELETE FROM " + h[0] + " WHERE rowid IN ( SELECT R.rowid FROM " + h[0] + " AS R " + h[1] + " AND ( R.Traspasado = 0 OR R.Traspasado IS NULL ) )");
            } catch (Exception ex) {
                Log().LogError("Error CleanTECApp.BorrarDatosHuerfanosTerminal.", ex);
            }
        }
    }

    public void BorrarServiciosPendientesTerminal() {
        try {
            _dbHelp.ExecuteNonQuery("DELETE FROM Servicios_Pendientes_Respuestas");
            _dbHelp.ExecuteNonQuery("DELETE FROM Servicios_Pendientes");
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.BorrarServiciosPendientesTerminal.", ex);
        }
    }

    /** Forgets every load date and last id, so the next refresh downloads every table in full. */
    public void BorrarFechasUltimaSincronizacion() {
        getPreferenciasSync().edit().clear().commit();
        try {
            _dbHelp.ExecuteNonQuery("DELETE FROM PDA_InfoSync WHERE Tabla <> 'PARAMETROS'");
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.BorrarFechasUltimaSincronizacion.", ex);
        }
    }

    // **********************
    // Token del WS y cifrado
    // **********************

    public String get_ws_Token() {
        return getPrefString(PREF_WS_TOKEN);
    }

    public void Set_ws_Token(String token) {
        setPrefString(PREF_WS_TOKEN, token);
    }

    public Date get_ws_Token_FechaBaja() {
        long ms = getPreferencias().getLong(PREF_WS_TOKEN_FECHABAJA, 0);
        return ms == 0 ? new FechaVacia().getDate() : new Date(ms);
    }

    public void Set_ws_Token_FechaBaja(Date fecha) {
        getPreferencias().edit().putLong(PREF_WS_TOKEN_FECHABAJA, fecha == null ? 0 : fecha.getTime()).commit();
    }

    public String get_ws_Token_Semilla() {
        return getPrefString(PREF_WS_TOKEN_SEMILLA);
    }

    public void Set_ws_Token_Semilla(String semilla) {
        setPrefString(PREF_WS_TOKEN_SEMILLA, semilla);
    }

    /** AES key and IV for the token exchange: derived from the web-service credentials. */
    private Cipher CipherAes(int modo) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((wsUser() + ":" + wsPass()).getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        System.arraycopy(MessageDigest.getInstance("MD5").digest(hash), 0, iv, 0, 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(modo, new SecretKeySpec(hash, "AES"), new IvParameterSpec(iv));
        return c;
    }

    public String Cifrar_Aes(String texto) {
        try {
            return Base64.encodeToString(CipherAes(Cipher.ENCRYPT_MODE).doFinal(texto.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.Cifrar_Aes.", ex);
            return "";
        }
    }

    public String Descifrar_Aes(String texto) {
        try {
            return new String(CipherAes(Cipher.DECRYPT_MODE).doFinal(Base64.decode(texto, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.Descifrar_Aes.", ex);
            return "";
        }
    }

    public String EncodeBase64(byte[] datos) {
        return Base64.encodeToString(datos, Base64.DEFAULT);
    }

    public byte[] DecodeBase64(String texto) {
        return Base64.decode(texto, Base64.DEFAULT);
    }

    public String getMd5(String texto) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.getMd5.", ex);
            return "";
        }
    }

    /** Server UTC time ("yyyy-MM-ddTHH:mm:ss"...): keeps the offset between the server clock and ours. */
    public void set_HoraUtcServidor(String horaUtc) {
        try {
            Date servidor = ParseFecha(horaUtc, TimeZone.getTimeZone("UTC"));
            if (servidor != null) _diferenciaHoraServidor = servidor.getTime() - System.currentTimeMillis();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.set_HoraUtcServidor.", ex);
        }
    }

    /** A local time as the server's clock reads it (the empty date stays as it is). */
    public Date ConvertHoraWS(Date fecha) {
        if (fecha == null) return null;
        if (fecha.equals(new FechaVacia().getDate()) || _diferenciaHoraServidor == 0) return fecha;
        return new Date(fecha.getTime() + _diferenciaHoraServidor);
    }

    // **********************
    // Sincronización
    // **********************

    private SharedPreferences getPreferenciasSync() {
        return getSharedPreferences(PREFS_SYNC, Context.MODE_PRIVATE);
    }

    private Date getFechaSync(String clave) {
        long ms = getPreferenciasSync().getLong(clave, Long.MIN_VALUE);
        return ms == Long.MIN_VALUE ? new FechaVacia().getDate() : new Date(ms);
    }

    private void setFechaSync(String clave, Date fecha) {
        if (fecha == null) getPreferenciasSync().edit().remove(clave).commit();
        else getPreferenciasSync().edit().putLong(clave, fecha.getTime()).commit();
    }

    private String getLastIdSync(String clave) {
        String v = getPreferenciasSync().getString(clave, "");
        return v == null ? "" : v;
    }

    private void setLastIdSync(String clave, String lastId) {
        getPreferenciasSync().edit().putString(clave, lastId == null ? "" : lastId).commit();
    }

    public void SetFechaCargWsProd() {
        getPreferenciasSync().edit().putLong(PREF_FECHA_CARGA_WSPROD, System.currentTimeMillis()).commit();
    }

    public Date getFechaCacheFin() {
        return getFechaSync(PREF_FECHA_CACHE_FIN);
    }

    public boolean getSyncParams() {
        return _syncParams;
    }

    public void SetSyncParams(boolean valor) {
        _syncParams = valor;
    }

    /** Marks a table of the refresh as done (ok or not), tells the listeners and, when all are in, stamps the end. */
    public void TablaSincronizada(String tabla, boolean ok, boolean tablaUnica) {
        TablaSincronizada(tabla, ok, tablaUnica, false);
    }

    /** sinAviso: the result is recorded without telling the listeners. */
    public void TablaSincronizada(String tabla, boolean ok, boolean tablaUnica, boolean sinAviso) {
        try {
            if (tabla == null) return;
            String clave = tabla.toLowerCase(Locale.FRANCE);
            // QuaneTia devices download the fingerprints as Empleados_Huellas_Tipo2 (ActualizarCache)
            if (clave.equals("empleados_huellas_tipo2")) clave = "empleados_huellas";
            List<TablaSincronizadaListener> avisar;
            synchronized (this) {
                if (!tablaUnica && _inicioSync == 0) _inicioSync = SystemClock.elapsedRealtime();
                _arrCache.put(clave, ok);
                avisar = new ArrayList<TablaSincronizadaListener>(_tablaSincronizadaListeners);
            }
            if (!tablaUnica && _inicioSync > 0 && get_Current_totTablasSync() >= get_totTablasSync()) {
                _inicioSync = 0;
                setFechaSync(PREF_FECHA_CACHE_FIN, new Date());
            }
            if (!sinAviso)
                for (TablaSincronizadaListener l : avisar) l.TablaSincrinizada(tabla);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.TablaSincronizada.", ex);
        }
    }

    public void addTablaSincronizadaListener(TablaSincronizadaListener listener) {
        synchronized (this) {
            if (!_tablaSincronizadaListeners.contains(listener)) _tablaSincronizadaListeners.add(listener);
        }
    }

    public void removeTablaSincronizadaListener(TablaSincronizadaListener listener) {
        synchronized (this) {
            _tablaSincronizadaListeners.remove(listener);
        }
    }

    public int get_totTablasSync() {
        return TABLAS_CACHE.length;
    }

    public synchronized int get_Current_totTablasSync() {
        int n = 0;
        for (String t : TABLAS_CACHE) if (_arrCache.containsKey(t)) n++;
        return n;
    }

    /** A full refresh is running: started less than 15 minutes ago and not all tables are in. */
    public boolean syncEjecutando() {
        return _inicioSync > 0 && SystemClock.elapsedRealtime() - _inicioSync < 900000
                && get_Current_totTablasSync() < get_totTablasSync();
    }

    public int get_CuentaSitiosDescarga() {
        return _cuentaSitiosDescarga;
    }

    public void SetCuentaSitiosDescarga(int cuenta) {
        _cuentaSitiosDescarga = cuenta;
    }

    public void SetCuentaFicherosDescarga(int cuenta) {
        _cuentaFicherosDescarga = cuenta;
    }

    public void SetCuentaSitiosPlagasAuxDescarga(int cuenta) {
        _cuentaSitiosPlagasAuxDescarga = cuenta;
    }

    public int Get_EstadoDescargaRespServPend() {
        return _estadoDescargaRespServPend;
    }

    public void Set_EstadoDescargaRespServPend(int estado) {
        _estadoDescargaRespServPend = estado;
    }

    public long get_Last_RecibidorAlarmCache() {
        return _lastRecibidorAlarmCache;
    }

    public void Set_Last_RecibidorAlarmCache(long t) {
        _lastRecibidorAlarmCache = t;
    }

    public long get_Last_RecibidorAlarmCachePend() {
        return _lastRecibidorAlarmCachePend;
    }

    public void Set_Last_RecibidorAlarmCachePend(long t) {
        _lastRecibidorAlarmCachePend = t;
    }

    /** Hours between full cache refreshes (parameter term_maxcache, 24 when absent). */
    public int Get_MaxHorasCache() {
        return _dbFunc == null ? 24 : _dbFunc.ValorIntParametro(SqlKeys.term_maxcache, 24);
    }

    /** Minutes between refreshes of the pending services (parameter term_maxcache_servpend, 15 when absent). */
    public int Get_minCacheSPend() {
        return _dbFunc == null ? 15 : _dbFunc.ValorIntParametro(SqlKeys.term_maxcache_servpend, 15);
    }

    /** Minutes between position sends (parameter Term_FreqPosicionGps). */
    public int Get_freqEvnPos() {
        return _dbFunc == null ? 0 : _dbFunc.ValorIntParametro(SqlKeys.Term_FreqPosicionGps, 0);
    }

    /** After a refresh: deletes the answers whose pending service is no longer there. */
    public void LimpiarDatosViejos() {
        try {
            _dbHelp.ExecuteNonQuery("DELETE FROM Servicios_Pendientes_Respuestas WHERE NOT EXISTS ( SELECT 1 FROM Servicios_Pendientes s "
                    + " WHERE s.Serie = Servicios_Pendientes_Respuestas.Serie AND s.Numero = Servicios_Pendientes_Respuestas.Numero "
                    + " AND s.NumeroServicio = Servicios_Pendientes_Respuestas.NumeroServicio ) ");
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.LimpiarDatosViejos.", ex);
        }
    }

    // region Traducciones

    /** Loads traducciones.json (downloaded by the WS client) into the translation table. */
    public void InicializaTraducciones() {
        LoadTraducciones(!getPreferencias().getBoolean(PREF_IDENTIFICA_TRADUCCIONES, false));
    }

    /** cargar false: the texts show their keys (to identify them); true: the downloaded translations. */
    public void LoadTraducciones(boolean cargar) {
        synchronized (_traducciones) {
            _traducciones.clear();
            dev.b3nedikt.restring.Restring.clear();
            if (!cargar) return;
            File f = new File(getFilesDir(), "traducciones.json");
            if (!f.exists()) return;
            try (InputStream in = new FileInputStream(f)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Copiar(in, bos);
                JSONObject json = new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
                LeerTraducciones("", json);
                // A translation whose key is a string resource's name replaces that resource's text
                dev.b3nedikt.restring.Restring.putStrings(dev.b3nedikt.restring.Restring.getLocale(), _traducciones);
            } catch (Exception ex) {
                Log().LogError("Error CleanTECApp.LoadTraducciones.", ex);
            }
        }
    }

    private void LeerTraducciones(String prefijo, JSONObject json) throws Exception {
        Iterator<String> claves = json.keys();
        while (claves.hasNext()) {
            String k = claves.next();
            Object v = json.get(k);
            if (v instanceof JSONObject) LeerTraducciones(prefijo + k + ".", (JSONObject) v);
            else _traducciones.put(prefijo + k, String.valueOf(v));
        }
    }

    /** Translated text of a tab/page key; the key itself when there is none. */
    public String GetTraduccion(String page, String key) {
        synchronized (_traducciones) {
            String t = _traducciones.get(page + "." + key);
            if (t == null) t = _traducciones.get(key);
            return t == null || t.equals("") ? key : t;
        }
    }

    // endregion

    // **********************
    // Dispositivo
    // **********************

    public boolean CheckInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }

    /** Fingerprint tablets (BM7500 / BM7550). */
    public boolean EsTabletHuellas() {
        return Build.MODEL != null && (Build.MODEL.contains("BM7500") || Build.MODEL.contains("BM7550"));
    }

    /**
     * Loads the stored templates (Empleados_Huellas) into the reader's own database, on a thread, and
     * keeps in Relacion_Huellas_FpDb which reader id is whose finger (ids follow employee and finger order).
     */
    public void Actualiza_FingerPrintDb_Hilo() {
        if (mFScanner() == null) return;
        new Thread(() -> {
            synchronized (CleanTECApp.this) {
                try {
                    cn.com.pelnofen.fp.Bione.clear();
                    for (rowTable fila : dbHelp().ExecuteDataRows(
                            "SELECT DatosHuella FROM Empleados_Huellas WHERE DatosHuella <> '' AND Borrado = 0 ORDER BY CodigoEmpleado, NumeroHuella")) {
                        cn.com.pelnofen.fp.Bione.enroll(DecodeBase64(fila.getString("DatosHuella")));
                    }
                    dbHelp().ExecuteNonQuery("DELETE FROM Relacion_Huellas_FpDb");
                    dbHelp().ExecuteNonQuery("INSERT INTO Relacion_Huellas_FpDb (IdHuella, CodigoEmpleado, NumeroHuella) "
                            + "SELECT (SELECT COUNT(*) FROM Empleados_Huellas h2 WHERE h2.DatosHuella <> '' AND h2.Borrado = 0 "
                            + "AND (h2.CodigoEmpleado < h.CodigoEmpleado OR (h2.CodigoEmpleado = h.CodigoEmpleado AND h2.NumeroHuella < h.NumeroHuella))), "
                            + "h.CodigoEmpleado, h.NumeroHuella FROM Empleados_Huellas h WHERE h.DatosHuella <> '' AND h.Borrado = 0");
                    dbHelp().ExecuteNonQuery("UPDATE Empleados_Huellas SET FpDbActualizado = 1 WHERE DatosHuella <> '' AND Borrado = 0");
                } catch (Exception ex) {
                    Log().LogError("Error CleanTECApp.Actualiza_FingerPrintDb_Hilo.", ex);
                }
            }
        }, "CleanTECApp.Actualiza_FingerPrintDb_Hilo").start();
    }

    /** ZKTeco / QuaneTia tablets. */
    public boolean EsTabletZk() {
        String m = Build.MODEL == null ? "" : Build.MODEL;
        String f = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return m.contains("QuaneTia") || f.toLowerCase(Locale.ROOT).contains("zkteco");
    }

    /** Stable id of this installation (Android id; a generated one where the platform gives none). */
    public String GetDeviceId() {
        String id = "";
        try {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (id == null || id.equals("")) {
            id = getPrefString(PREF_DEVICE_ID);
            if (id.equals("")) {
                id = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                setPrefString(PREF_DEVICE_ID, id);
            }
        }
        return id;
    }

    /** The hardware id: IMEI when the platform gives it, else serial, else the device id. */
    public String ImeiRealTerminal() {
        String imei = "";
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (Build.VERSION.SDK_INT >= 26) imei = tm.getImei();
                    else imei = tm.getDeviceId();
                }
            }
        } catch (Exception ignored) {
        }
        if (imei == null || imei.equals("")) {
            try {
                if (Build.VERSION.SDK_INT < 26) imei = Build.SERIAL;
            } catch (Exception ignored) {
            }
        }
        if (imei == null || imei.equals("") || imei.equalsIgnoreCase(Build.UNKNOWN)) imei = GetDeviceId();
        return imei;
    }

    /** The id the terminal is known by at the server: the one set in the settings, else the hardware id. */
    public String ImeiTerminal() {
        String id = getPrefString(PREF_IDENTIFICADOR_TERMINAL).trim();
        return id.equals("") ? ImeiRealTerminal() : id;
    }

    public String getDeviceName() {
        String fab = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String mod = Build.MODEL == null ? "" : Build.MODEL;
        if (mod.toLowerCase(Locale.ROOT).startsWith(fab.toLowerCase(Locale.ROOT))) return mod;
        return (fab + " " + mod).trim();
    }

    public String getCurrentWifiSsid() {
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            if (info != null && info.getSSID() != null) return info.getSSID().replace("\"", "");
        } catch (Exception ignored) {
        }
        return "";
    }

    public boolean isAppInstalled(String paquete) {
        try {
            getPackageManager().getPackageInfo(paquete, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean IsScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public boolean isServiceRunning(String nombreClase) {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo s : am.getRunningServices(Integer.MAX_VALUE))
                if (s.service.getClassName().equals(nombreClase)) return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public int opcionesDesarrolladorActivadas() {
        try {
            return Settings.Global.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        } catch (Exception ex) {
            return 0;
        }
    }

    /** 1 when the last fix came from a mock provider. */
    public int ubicacionFalsa() {
        try {
            Location l = UltimaLocalizacion();
            if (l != null && Build.VERSION.SDK_INT >= 18 && l.isFromMockProvider()) return 1;
        } catch (Exception ignored) {
        }
        return 0;
    }

    public int ejecutandoseEnEmulador() {
        String fp = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String mod = Build.MODEL == null ? "" : Build.MODEL;
        String hw = Build.HARDWARE == null ? "" : Build.HARDWARE;
        if (fp.startsWith("generic") || fp.contains("emulator") || mod.contains("Emulator")
                || mod.contains("Android SDK built for") || hw.contains("goldfish") || hw.contains("ranchu"))
            return 1;
        return 0;
    }

    public int rootDetectado() {
        String[] rutas = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String r : rutas) if (new File(r).exists()) return 1;
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys") ? 1 : 0;
    }

    public boolean get_CamaraSamsung() {
        return _camaraSamsung;
    }

    public void set_CamaraSamsung(boolean valor) {
        _camaraSamsung = valor;
    }

    public int VersionAplicacion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception ex) {
            return BuildConfig.VERSION_CODE;
        }
    }

    public String VersionNameAplicacion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionName;
        } catch (Exception ex) {
            return BuildConfig.VERSION_NAME;
        }
    }

    // **********************
    // Posición
    // **********************

    private Location UltimaLocalizacion() {
        Location mejor = null;
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return null;
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (mejor == null || l.getTime() > mejor.getTime())) mejor = l;
            }
        } catch (SecurityException ignored) {
        }
        return mejor;
    }

    /** Takes the newest fix the platform has and tells the screens ("posicion_actualizada"). */
    public void ActualizarPosicionGps() {
        try {
            Location l = UltimaLocalizacion();
            if (l != null) {
                _gpsLatitud = l.getLatitude();
                _gpsLongitud = l.getLongitude();
                _locAccuracy = l.getAccuracy();
                _esGps = LocationManager.GPS_PROVIDER.equals(l.getProvider());
                _ultPosGps = SystemClock.elapsedRealtime();
                sendBroadcast(new Intent(Constantes.BROADCAST_POSICION_ACTUALIZADA));
            }
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ActualizarPosicionGps.", ex);
        }
    }

    public double GpsLatitud() {
        return _gpsLatitud;
    }

    public double GpsLongitud() {
        return _gpsLongitud;
    }

    public float locAccuracy() {
        return _locAccuracy;
    }

    public long UltPosGps() {
        return _ultPosGps;
    }

    public boolean EsGps() {
        return _esGps;
    }

    public boolean ServicioLocalizacionActivo() {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            return false;
        }
    }

    public double DistanciaGps(double lat1, double lon1, double lat2, double lon2) {
        float[] r = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, r);
        return r[0];
    }

    private PendingIntent IntentAlarma(String receptor, int id) {
        Intent i = new Intent().setClassName(this, Constantes.PACKAGE + "." + receptor);
        return PendingIntent.getBroadcast(this, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts or stops the periodic position sending as parameter Term_FreqPosicionGps says: the
     * alarm (request code 0, the one RecibidorAlarmEnvPosicion cancels and re-arms) and the
     * ServicioPosicion that sends on its tick.
     */
    public void ComprobarParamEnvioPosicion() {
        try {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = IntentAlarma("RecibidorAlarmEnvPosicion", 0);
            int minutos = Get_freqEvnPos();
            am.cancel(pi);
            Intent servicio = new Intent(this, ServicioPosicion.class).setAction(Constantes.ServicioPosicion);
            if (minutos > 0) {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutos * 60000L, pi);
                if (!isServiceRunning(Constantes.ServicioPosicion)) startService(servicio);
            } else {
                stopService(servicio);
            }
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ComprobarParamEnvioPosicion.", ex);
        }
    }

    /** Alarm tick of the position sending: a fresh position for the sender. */
    public void notifyTickEnviarPosicion() {
        ActualizarPosicionGps();
        sendBroadcast(new Intent(Constantes.BROADCAST_TICK_ENVIAR_POSICION));
    }

    // **********************
    // Estado entre pantallas
    // **********************

    public void Actualizar_UltRotarPantalla() {
        _ultRotarPantalla = SystemClock.elapsedRealtime();
    }

    public long get_UltRotarPantalla() {
        return _ultRotarPantalla;
    }

    public int getLastEmpleado() {
        return _lastEmpleado;
    }

    public void setLastEmp(int empleado) {
        _lastEmpleado = empleado;
    }

    public int getLastTurno() {
        return _lastTurno;
    }

    public void setLastTurno(int turno) {
        _lastTurno = turno;
    }

    public int getUltimoSitioFichaje() {
        return _ultimoSitioFichaje;
    }

    public void setUltimoSitioFichaje(int sitio) {
        _ultimoSitioFichaje = sitio;
    }

    public ObjServicio get_ObjetoServicio() {
        return _objetoServicio;
    }

    public void Set_ObjetoServico(ObjServicio servicio) {
        _objetoServicio = servicio;
    }

    public ObjParteTrabajo GetParteTrabajo() {
        return _parteTrabajo;
    }

    public void SetParteTrabajo(ObjParteTrabajo parte) {
        _parteTrabajo = parte;
    }

    public void GuardarInfoActividad(ObjInfoActividad info) {
        if (info == null || info.NombreActividad == null) return;
        synchronized (_infoActividades) {
            _infoActividades.put(info.NombreActividad, info);
        }
    }

    /** The saved state of a screen, handed out once (null if none). */
    public ObjInfoActividad RecuperarInfoActividad(String nombreActividad) {
        synchronized (_infoActividades) {
            return _infoActividades.remove(nombreActividad);
        }
    }

    public void Add_NewSite(int idTemporal) {
        synchronized (_newSites) {
            _newSites.put(idTemporal, 0);
        }
    }

    public void Update_NewSite(int idTemporal, int idNuevo) {
        synchronized (_newSites) {
            _newSites.put(idTemporal, idNuevo);
        }
    }

    public int Get_IdNewSite(int idTemporal) {
        synchronized (_newSites) {
            Integer v = _newSites.get(idTemporal);
            return v == null ? 0 : v;
        }
    }

    public void Add_NewEmplExt(int idTemporal) {
        synchronized (_newEmplExt) {
            _newEmplExt.put(idTemporal, 0);
        }
    }

    public void Update_NewEmplExt(int idTemporal, int idNuevo) {
        synchronized (_newEmplExt) {
            _newEmplExt.put(idTemporal, idNuevo);
        }
    }

    public int Get_IdNewEmplExt(int idTemporal) {
        synchronized (_newEmplExt) {
            Integer v = _newEmplExt.get(idTemporal);
            return v == null ? 0 : v;
        }
    }

    public void setDesactivarNotificacionesEstado(boolean valor) {
        _desactivarNotificacionesEstado = valor;
    }

    /** Kiosk mode: the screens keep the user inside the app while it is on. */
    public void IniciarModoKiosko(boolean bloquearHome, boolean pantallaEncendida) {
        _kioskoIniciado = true;
    }

    public void DetenerModoKiosko() {
        _kioskoIniciado = false;
    }

    public boolean ServicioKioskoIniciado() {
        return _kioskoIniciado;
    }

    // region Firebase

    /**
     * Sends the terminal's push token (Firebase) to the server with its IMEI (GuardarTokenFirebase):
     * at start when push messages are on, and each time Firebase hands the app a new token.
     */
    public void ActualizarTokenFirebase() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(resultado -> {
                try {
                    String token = resultado.getToken();
                    if (token == null || token.equals("")) return;
                    ObjWsTokenFirebase tkn = new ObjWsTokenFirebase();
                    tkn.Token = token;
                    tkn.Imei = ImeiTerminal();
                    envWs().TransmitirTokenFirebase(tkn, true);
                } catch (Exception ex) {
                    Log().LogError("Error CleanTECApp.ActualizarTokenFirebase.", ex);
                }
            }).addOnFailureListener(ex -> Log().LogError("Error CleanTECApp.ActualizarTokenFirebase (token).", ex));
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ActualizarTokenFirebase.", ex);
        }
    }

    // endregion

    // region NFC

    public void addNfcLeidoListener(NfcLeidoListener listener) {
        synchronized (_nfcListeners) {
            if (!_nfcListeners.contains(listener)) _nfcListeners.add(listener);
        }
    }

    public void removeNfcLeidoListener(NfcLeidoListener listener) {
        synchronized (_nfcListeners) {
            _nfcListeners.remove(listener);
        }
    }

    /** A tag was read: the listeners get it, and the screens through the "nfc_readed" broadcast. */
    public void Evento_TagNfcRead(String tagId) {
        long t = SystemClock.elapsedRealtime();
        List<NfcLeidoListener> avisar;
        synchronized (_nfcListeners) {
            avisar = new ArrayList<NfcLeidoListener>(_nfcListeners);
        }
        for (NfcLeidoListener l : avisar) {
            try {
                l.NfcLeido(tagId, t);
            } catch (Exception ex) {
                Log().LogError("Error CleanTECApp.Evento_TagNfcRead.", ex);
            }
        }
        Intent in = new Intent(Constantes.BROADCAST_NFC_READED);
        in.putExtra("TagNfc", tagId);
        in.putExtra("TimeTagNfc", t);
        sendBroadcast(in);
    }

    // endregion

    // **********************
    // Conversiones
    // **********************

    public boolean isNumeric(String texto) {
        if (texto == null || texto.trim().equals("")) return false;
        try {
            Double.parseDouble(texto.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Number from text with "," or "." as decimal separator; 0 when it isn't one. */
    public Double ToDouble(String texto) {
        if (texto == null) return 0d;
        String t = texto.trim();
        if (t.contains(",") && t.contains(".")) t = t.replace(".", "");
        t = t.replace(",", ".");
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private Date ParseFecha(String texto) {
        return ParseFecha(texto, TimeZone.getDefault());
    }

    private Date ParseFecha(String texto, TimeZone zona) {
        String[] formatos = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};
        String t = texto.trim();
        if (t.endsWith("Z")) t = t.substring(0, t.length() - 1);
        for (String f : formatos) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.FRANCE);
                sdf.setTimeZone(zona);
                sdf.setLenient(false);
                return sdf.parse(t);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private int Campo(Date fecha, int campo) {
        Calendar c = Calendar.getInstance();
        c.setTime(fecha);
        return c.get(campo);
    }

    public int GetYear(Date fecha) {
        return Campo(fecha, Calendar.YEAR);
    }

    public int GetDay(Date fecha) {
        return Campo(fecha, Calendar.DAY_OF_MONTH);
    }

    public int GetHours(Date fecha) {
        return Campo(fecha, Calendar.HOUR_OF_DAY);
    }

    public int GetMinutes(Date fecha) {
        return Campo(fecha, Calendar.MINUTE);
    }

    public Date Ayer() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    public Date Mañana() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** sp to pixels with the display metrics of the context given (the app's when null). */
    public float convertSpToPixels(float sp, Context context) {
        Context c = context == null ? this : context;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, c.getResources().getDisplayMetrics());
    }

    /** The Activity a view belongs to (its context unwrapped), or null. */
    public Activity getActivity(View vista) {
        if (vista == null) return null;
        Context c = vista.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Tab indicator: the icon over the text. */
    public View createTabView(Context context, String texto, Drawable icono) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        int pad = (int) convertSpToPixels(4, context);
        ll.setPadding(pad, pad, pad, pad);
        if (icono != null) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(icono);
            ll.addView(iv);
        }
        TextView tv = new TextView(context);
        tv.setText(texto);
        tv.setGravity(Gravity.CENTER);
        ll.addView(tv);
        return ll;
    }

    // **********************
    // Carpetas y ficheros
    // **********************

    private String Carpeta(File base, String nombre) {
        File dir = new File(base == null ? getFilesDir() : base, nombre);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Photo folder (no trailing "/"): in the app's private memory when Term_FotosEnMemoriaApp. */
    public String CarpetaCapturas() {
        if (_dbFunc != null && _dbFunc.ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp)) return CarpetaAppCapturas();
        return Carpeta(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Capturas");
    }

    public String CarpetaAppCapturas() {
        return Carpeta(getFilesDir(), "Capturas");
    }

    public String CarpetaFicheros() {
        return Carpeta(getExternalFilesDir(null), "Ficheros");
    }

    /** Copies what is left of in to out (neither is closed). */
    public static void Copiar(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    /**
     * Copies the file at origen to a new file in the captures folder, named by the time as a camera
     * capture is, with the extension given (".jpg"), and returns the new file's path.
     */
    public String CopiarACapturas(String origen, String extension) throws java.io.IOException {
        String destino = CarpetaCapturas() + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + extension;
        try (InputStream in = new FileInputStream(origen); OutputStream out = new FileOutputStream(destino)) {
            Copiar(in, out);
        }
        return destino;
    }

    public boolean MoveFile(File origen, File destino) {
        try {
            if (destino.getParentFile() != null && !destino.getParentFile().exists()) destino.getParentFile().mkdirs();
            if (origen.renameTo(destino)) return true;
            try (InputStream in = new FileInputStream(origen); OutputStream out = new FileOutputStream(destino)) {
                Copiar(in, out);
            }
            return origen.delete();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.MoveFile.", ex);
            return false;
        }
    }

    private static final int LADO_MAX_IMAGEN = 1280;

    private Bitmap ImagenReducida(String ruta) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ruta, op);
        int escala = 1;
        while (Math.max(op.outWidth, op.outHeight) / escala > LADO_MAX_IMAGEN) escala *= 2;
        BitmapFactory.Options op2 = new BitmapFactory.Options();
        op2.inSampleSize = escala;
        return BitmapFactory.decodeFile(ruta, op2);
    }

    /** The image at ruta scaled down and recompressed as JPEG, for sending. */
    public byte[] ReducirFicheroImagen(String ruta) {
        try {
            Bitmap bmp = ImagenReducida(ruta);
            if (bmp == null) return null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            return bos.toByteArray();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ReducirFicheroImagen.", ex);
            return null;
        }
    }

    /** Scales the image at ruta down and recompresses it in place. */
    public void ReducirImagen(String ruta) {
        byte[] datos = ReducirFicheroImagen(ruta);
        if (datos == null) return;
        try (OutputStream out = new FileOutputStream(ruta)) {
            out.write(datos);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.ReducirImagen.", ex);
        }
    }

    /** File path behind a document/media Uri, or null. */
    public String getRealPathFromDocumentUri(Uri uri) {
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
            String id = DocumentsContract.isDocumentUri(this, uri) ? DocumentsContract.getDocumentId(uri) : null;
            Uri consulta = uri;
            String seleccion = null;
            String[] args = null;
            if (id != null && id.contains(":")) {
                String[] partes = id.split(":");
                if ("primary".equalsIgnoreCase(partes[0])) return Environment.getExternalStorageDirectory() + "/" + partes[1];
                consulta = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                seleccion = "_id=?";
                args = new String[]{partes[1]};
            }
            try (Cursor c = getContentResolver().query(consulta, new String[]{MediaStore.MediaColumns.DATA}, seleccion, args, null)) {
                if (c != null && c.moveToFirst()) return c.getString(0);
            }
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.getRealPathFromDocumentUri.", ex);
        }
        return null;
    }

    // **********************
    // Mensajes y sonidos
    // **********************

    private void EnHiloPrincipal(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else _mainHandler.post(r);
    }

    public void myToast(final String texto) {
        EnHiloPrincipal(() -> Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_LONG).show());
    }

    public void myToast(int resId) {
        myToast(getString(resId));
    }

    public void myToastShort(final String texto) {
        EnHiloPrincipal(() -> Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_SHORT).show());
    }

    public void myToastShort(int resId) {
        myToastShort(getString(resId));
    }

    public void myToast_Thread(String texto) {
        _mainHandler.post(() -> Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_LONG).show());
    }

    public void myToast_Thread(int resId) {
        myToast_Thread(getString(resId));
    }

    public void myToast_guardado(int resId) {
        myToast_guardado(resId, true);
    }

    /** "&lt;item&gt; saved." or "&lt;item&gt; not saved." */
    public void myToast_guardado(int resId, boolean guardado) {
        myToastShort(getString(guardado ? R.string.core_msg_guardado : R.string.core_msg_no_guardado, getString(resId)));
    }

    public void MostrarMensajeEmergente(Activity actividad, String mensaje) {
        try {
            new AlertDialog.Builder(actividad).setMessage(mensaje).setPositiveButton(android.R.string.ok, null).show();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.MostrarMensajeEmergente.", ex);
        }
    }

    public void MostrarMensajeEmergente(Activity actividad, int resId) {
        MostrarMensajeEmergente(actividad, getString(resId));
    }

    /** Status-bar notification, unless status notifications are switched off. */
    public void LanzarNotificacionEstado(int resId) {
        LanzarNotificacionEstado(getString(resId), false);
    }

    /** forzar: shown even while status notifications are switched off. */
    public void LanzarNotificacionEstado(String texto, boolean forzar) {
        try {
            if (_desactivarNotificacionesEstado && !forzar) return;
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            if (Build.VERSION.SDK_INT >= 26)
                nm.createNotificationChannel(new NotificationChannel(CANAL_NOTIFICACIONES, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Intent inicio = getPackageManager().getLaunchIntentForPackage(getPackageName());
            NotificationCompat.Builder b = new NotificationCompat.Builder(this, CANAL_NOTIFICACIONES)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(texto)
                    .setAutoCancel(true);
            if (inicio != null)
                b.setContentIntent(PendingIntent.getActivity(this, 0, inicio, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            nm.notify(ID_NOTIFICACION_ESTADO, b.build());
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.LanzarNotificacionEstado.", ex);
        }
    }

    public void SonidoBeep() {
        try {
            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            tg.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            _mainHandler.postDelayed(tg::release, 300);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.SonidoBeep.", ex);
        }
    }

    private void Sonar(Uri uri) {
        try {
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
            if (r != null) r.play();
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.Sonar.", ex);
        }
    }

    public void SonidoAlarma() {
        Sonar(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
    }

    public void SonidoNotificacion() {
        Sonar(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /** Sound chosen by parameter (Term_Sonido_NuevoServPend): 2 alarm, 3 ringtone, any other the notification sound. */
    public void SonidoNotificacion(int sonido) {
        if (sonido == 2) SonidoAlarma();
        else if (sonido == 3) Sonar(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        else SonidoNotificacion();
    }

    public void VibrarTerminal() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) v.vibrate(500);
        } catch (Exception ex) {
            Log().LogError("Error CleanTECApp.VibrarTerminal.", ex);
        }
    }

    // region Fechas de carga por tabla (getFechaCarg<T> / SetFechaCarga<T>: una sola clave por tabla)
    public Date getFechaCargClientes() { return getFechaSync("FechaCarga_Clientes"); }
    public Date getFechaCargCuestOpciones() { return getFechaSync("FechaCarga_CuestOpciones"); }
    public Date getFechaCargCuestPreguntas() { return getFechaSync("FechaCarga_CuestPreguntas"); }
    public Date getFechaCargCuestVisibilidad() { return getFechaSync("FechaCarga_CuestVisibilidad"); }
    public Date getFechaCargEmplHuellas() { return getFechaSync("FechaCarga_EmplHuellas"); }
    public Date getFechaCargEmpleadosFicheros() { return getFechaSync("FechaCarga_EmpleadosFicheros"); }
    public Date getFechaCargGruposServiciosLin() { return getFechaSync("FechaCarga_GruposServiciosLin"); }
    public Date getFechaCargListasProductosLineas() { return getFechaSync("FechaCarga_ListasProductosLineas"); }
    public Date getFechaCargProductos() { return getFechaSync("FechaCarga_Productos"); }
    public Date getFechaCargProductosAmbitos() { return getFechaSync("FechaCarga_ProductosAmbitos"); }
    public Date getFechaCargProductosLotesNumerosSerie() { return getFechaSync("FechaCarga_ProductosLotesNumerosSerie"); }
    public Date getFechaCargSitios() { return getFechaSync("FechaCarga_Sitios"); }
    public Date getFechaCargSitiosContactos() { return getFechaSync("FechaCarga_SitiosContactos"); }
    public Date getFechaCargSitiosContactosAmbitos() { return getFechaSync("FechaCarga_SitiosContactosAmbitos"); }
    public Date getFechaCargSitiosContratos() { return getFechaSync("FechaCarga_SitiosContratos"); }
    public Date getFechaCargSitiosFicheros() { return getFechaSync("FechaCarga_SitiosFicheros"); }
    public Date getFechaCargSitiosPlagasAux() { return getFechaSync("FechaCarga_SitiosPlagasAux"); }
    public Date getFechaCargTipServFicheros() { return getFechaSync("FechaCarga_TipServFicheros"); }
    public Date getFechaCargTiposServicios() { return getFechaSync("FechaCarga_TiposServicios"); }
    public Date getFechaCargTiposSitiosFicheros() { return getFechaSync("FechaCarga_TiposSitiosFicheros"); }
    public void SetFechaCargaClientes(Date fecha) { setFechaSync("FechaCarga_Clientes", fecha); }
    public void SetFechaCargaCuestOpciones(Date fecha) { setFechaSync("FechaCarga_CuestOpciones", fecha); }
    public void SetFechaCargaCuestPreguntas(Date fecha) { setFechaSync("FechaCarga_CuestPreguntas", fecha); }
    public void SetFechaCargaCuestVisibilidad(Date fecha) { setFechaSync("FechaCarga_CuestVisibilidad", fecha); }
    public void SetFechaCargaEmplHuellas(Date fecha) { setFechaSync("FechaCarga_EmplHuellas", fecha); }
    public void SetFechaCargaEmpleadosFicheros(Date fecha) { setFechaSync("FechaCarga_EmpleadosFicheros", fecha); }
    public void SetFechaCargaProductos(Date fecha) { setFechaSync("FechaCarga_Productos", fecha); }
    public void SetFechaCargaProductosLotesNumerosSerie(Date fecha) { setFechaSync("FechaCarga_ProductosLotesNumerosSerie", fecha); }
    public void SetFechaCargaSitios(Date fecha) { setFechaSync("FechaCarga_Sitios", fecha); }
    public void SetFechaCargaSitiosContactos(Date fecha) { setFechaSync("FechaCarga_SitiosContactos", fecha); }
    public void SetFechaCargaSitiosContactosAmbitos(Date fecha) { setFechaSync("FechaCarga_SitiosContactosAmbitos", fecha); }
    public void SetFechaCargaSitiosFicheros(Date fecha) { setFechaSync("FechaCarga_SitiosFicheros", fecha); }
    public void SetFechaCargaSitiosPlagasAux(Date fecha) { setFechaSync("FechaCarga_SitiosPlagasAux", fecha); }
    public void SetFechaCargaTipServFicheros(Date fecha) { setFechaSync("FechaCarga_TipServFicheros", fecha); }
    public void SetFechaCargaTiposServicios(Date fecha) { setFechaSync("FechaCarga_TiposServicios", fecha); }
    public void SetFechaCargaTiposSitiosFicheros(Date fecha) { setFechaSync("FechaCarga_TiposSitiosFicheros", fecha); }
    // endregion

    // region Fecha de inicio de la carga paginada por tabla
    public Date getFechaIniClientes() { return getFechaSync("FechaIni_Clientes"); }
    public void SetFechaIniClientes(Date fecha) { setFechaSync("FechaIni_Clientes", fecha); }
    public Date getFechaIniCuestOpciones() { return getFechaSync("FechaIni_CuestOpciones"); }
    public void SetFechaIniCuestOpciones(Date fecha) { setFechaSync("FechaIni_CuestOpciones", fecha); }
    public Date getFechaIniCuestPreguntas() { return getFechaSync("FechaIni_CuestPreguntas"); }
    public void SetFechaIniCuestPreguntas(Date fecha) { setFechaSync("FechaIni_CuestPreguntas", fecha); }
    public Date getFechaIniCuestVisibilidad() { return getFechaSync("FechaIni_CuestVisibilidad"); }
    public void SetFechaIniCuestVisibilidad(Date fecha) { setFechaSync("FechaIni_CuestVisibilidad", fecha); }
    public Date getFechaIniEmplHuellas() { return getFechaSync("FechaIni_EmplHuellas"); }
    public void SetFechaIniEmplHuellas(Date fecha) { setFechaSync("FechaIni_EmplHuellas", fecha); }
    public Date getFechaIniEmpleadosFicheros() { return getFechaSync("FechaIni_EmpleadosFicheros"); }
    public void SetFechaIniEmpleadosFicheros(Date fecha) { setFechaSync("FechaIni_EmpleadosFicheros", fecha); }
    public Date getFechaIniProductos() { return getFechaSync("FechaIni_Productos"); }
    public void SetFechaIniProductos(Date fecha) { setFechaSync("FechaIni_Productos", fecha); }
    public Date getFechaIniSitios() { return getFechaSync("FechaIni_Sitios"); }
    public void SetFechaIniSitios(Date fecha) { setFechaSync("FechaIni_Sitios", fecha); }
    public Date getFechaIniSitiosContactos() { return getFechaSync("FechaIni_SitiosContactos"); }
    public void SetFechaIniSitiosContactos(Date fecha) { setFechaSync("FechaIni_SitiosContactos", fecha); }
    public Date getFechaIniSitiosContactosAmbitos() { return getFechaSync("FechaIni_SitiosContactosAmbitos"); }
    public void SetFechaIniSitiosContactosAmbitos(Date fecha) { setFechaSync("FechaIni_SitiosContactosAmbitos", fecha); }
    public Date getFechaIniSitiosFicheros() { return getFechaSync("FechaIni_SitiosFicheros"); }
    public void SetFechaIniSitiosFicheros(Date fecha) { setFechaSync("FechaIni_SitiosFicheros", fecha); }
    public Date getFechaIniSitiosPlagasAux() { return getFechaSync("FechaIni_SitiosPlagasAux"); }
    public void SetFechaIniSitiosPlagasAux(Date fecha) { setFechaSync("FechaIni_SitiosPlagasAux", fecha); }
    public Date getFechaIniTipServFicheros() { return getFechaSync("FechaIni_TipServFicheros"); }
    public void SetFechaIniTipServFicheros(Date fecha) { setFechaSync("FechaIni_TipServFicheros", fecha); }
    public Date getFechaIniTiposServicios() { return getFechaSync("FechaIni_TiposServicios"); }
    public void SetFechaIniTiposServicios(Date fecha) { setFechaSync("FechaIni_TiposServicios", fecha); }
    public Date getFechaIniTiposSitiosFicheros() { return getFechaSync("FechaIni_TiposSitiosFicheros"); }
    public void SetFechaIniTiposSitiosFicheros(Date fecha) { setFechaSync("FechaIni_TiposSitiosFicheros", fecha); }
    // endregion

    // region Último id recibido por tabla (getLastId<T> y get_lastId_<T> leen la misma clave que SetLastId<T>)
    public String getLastIdClientes() { return getLastIdSync("LastId_Clientes"); }
    public String getLastIdCuestOpciones() { return getLastIdSync("LastId_CuestOpciones"); }
    public String getLastIdEmplHuellas() { return getLastIdSync("LastId_EmplHuellas"); }
    public String getLastIdEmpleadosFicheros() { return getLastIdSync("LastId_EmpleadosFicheros"); }
    public String getLastIdGruposServiciosLin() { return getLastIdSync("LastId_GruposServiciosLin"); }
    public String getLastIdListasProductosLineas() { return getLastIdSync("LastId_ListasProductosLineas"); }
    public String getLastIdProductos() { return getLastIdSync("LastId_Productos"); }
    public String getLastIdProductosAmbitos() { return getLastIdSync("LastId_ProductosAmbitos"); }
    public String getLastIdProductosLotesNumerosSerie() { return getLastIdSync("LastId_ProductosLotesNumerosSerie"); }
    public String getLastIdSitios() { return getLastIdSync("LastId_Sitios"); }
    public String getLastIdSitiosAmbitos() { return getLastIdSync("LastId_SitiosAmbitos"); }
    public String getLastIdSitiosContactos() { return getLastIdSync("LastId_SitiosContactos"); }
    public String getLastIdSitiosContactosAmbitos() { return getLastIdSync("LastId_SitiosContactosAmbitos"); }
    public String getLastIdSitiosContratos() { return getLastIdSync("LastId_SitiosContratos"); }
    public String getLastIdSitiosFicheros() { return getLastIdSync("LastId_SitiosFicheros"); }
    public String getLastIdSitiosPlagasAux() { return getLastIdSync("LastId_SitiosPlagasAux"); }
    public String getLastIdTipServFicheros() { return getLastIdSync("LastId_TipServFicheros"); }
    public String getLastIdTiposServicios() { return getLastIdSync("LastId_TiposServicios"); }
    public String getLastIdTiposSitiosFicheros() { return getLastIdSync("LastId_TiposSitiosFicheros"); }
    public String get_lastId_CuestPreguntas() { return getLastIdSync("LastId_CuestPreguntas"); }
    public String get_lastId_CuestVisibilidad() { return getLastIdSync("LastId_CuestVisibilidad"); }
    public String get_lastId_Incidencias() { return getLastIdSync("LastId_Incidencias"); }
    public void SetLastIdClientes(String lastId) { setLastIdSync("LastId_Clientes", lastId); }
    public void SetLastIdCuestOpciones(String lastId) { setLastIdSync("LastId_CuestOpciones", lastId); }
    public void SetLastIdEmplHuellas(String lastId) { setLastIdSync("LastId_EmplHuellas", lastId); }
    public void SetLastIdEmpleadosFicheros(String lastId) { setLastIdSync("LastId_EmpleadosFicheros", lastId); }
    public void SetLastIdGruposServiciosLin(String lastId) { setLastIdSync("LastId_GruposServiciosLin", lastId); }
    public void SetLastIdListasProductosLineas(String lastId) { setLastIdSync("LastId_ListasProductosLineas", lastId); }
    public void SetLastIdProductos(String lastId) { setLastIdSync("LastId_Productos", lastId); }
    public void SetLastIdProductosAmbitos(String lastId) { setLastIdSync("LastId_ProductosAmbitos", lastId); }
    public void SetLastIdProductosLotesNumerosSerie(String lastId) { setLastIdSync("LastId_ProductosLotesNumerosSerie", lastId); }
    public void SetLastIdSitios(String lastId) { setLastIdSync("LastId_Sitios", lastId); }
    public void SetLastIdSitiosAmbitos(String lastId) { setLastIdSync("LastId_SitiosAmbitos", lastId); }
    public void SetLastIdSitiosContactos(String lastId) { setLastIdSync("LastId_SitiosContactos", lastId); }
    public void SetLastIdSitiosContactosAmbitos(String lastId) { setLastIdSync("LastId_SitiosContactosAmbitos", lastId); }
    public void SetLastIdSitiosContratos(String lastId) { setLastIdSync("LastId_SitiosContratos", lastId); }
    public void SetLastIdSitiosFicheros(String lastId) { setLastIdSync("LastId_SitiosFicheros", lastId); }
    public void SetLastIdSitiosPlagasAux(String lastId) { setLastIdSync("LastId_SitiosPlagasAux", lastId); }
    public void SetLastIdTipServFicheros(String lastId) { setLastIdSync("LastId_TipServFicheros", lastId); }
    public void SetLastIdTiposServicios(String lastId) { setLastIdSync("LastId_TiposServicios", lastId); }
    public void SetLastIdTiposSitiosFicheros(String lastId) { setLastIdSync("LastId_TiposSitiosFicheros", lastId); }
    public void SetLastIdCuestPreguntas(String lastId) { setLastIdSync("LastId_CuestPreguntas", lastId); }
    public void SetLastIdCuestVisibilidad(String lastId) { setLastIdSync("LastId_CuestVisibilidad", lastId); }
    public void SetLastIdIncidencias(String lastId) { setLastIdSync("LastId_Incidencias", lastId); }
    // endregion
}
