package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import syrador.ad.cleantec.Objetos.ObjServicio;

import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quanetia.android.core.sdk.sources.IHardwareSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

public class MainActivity extends BaseActivity {
    private String _imei = "";
    private ObjServicio objServ = null;
    private String _fl_apk = "";
    private boolean _disable_nfc = false;
    private boolean _no_ocultar_app = false;
    private boolean _no_alta_serv = false;
    private boolean _soporta_nfc = false;
    private CleanTECApp _app = null;
    private String _logoApp = "";
    private TextView _txtBugs = null;
    private boolean _dbg_nfc = false;
    private long _tClickLbImei = -1;
    private long _tClickLogo = -1;
    GestureDoubleTap _gestureDoubleTap = null;
    GestureDetector _gestureDetector = null;
    private boolean _crear_servc = true;
    private int _currentOrientation = 0;
    private boolean _enSegundoPlano = false;
    private long _tmSegundoPlano = 0L;
    private double _EscBot = 0.0d;
    private int _BotFontSize = 0;
    private String _CodigoZonaPlagas = "";
    private Lazy<IHardwareSource> _hardwZk = null;
    private boolean _testKiskHuellas = false;
    private int _idActvd = new Random().nextInt(99999);
    private int _SplashDurac = 0;
    private Uri _flShare = null;

    // Detects double taps; the taps themselves are handled by the touch listeners
    private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            _app = (CleanTECApp) this.getApplication();
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            Intent mIntent = getIntent();
            int intentFlags = mIntent.getFlags();
            if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { finish(); return; }
            getApp().Set_MainActInit(true);
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerEncendidaPantalla)) {
                getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
            }

            boolean mostrarSplash = false;
            if (savedInstanceState == null && (_SplashDurac = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_ImgSplash_Duracion, 0)) >= 0) {
                mostrarSplash = true;
                MostrarSplash();
            }
            if (getApp().EsTabletHuellas() || getApp().EsTabletZk()) setContentView(R.layout.activity_main6);
            else {
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotonesInicio_EnLista)) setContentView(R.layout.activity_main6_lista);
                else setContentView(R.layout.activity_main6);
            }
            this.getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);

            ComprobarSolicitarPermisos();

            _app.IniciarAplicacion();
            ParametrosCleanTEC(true);

            TextView lbAppVersion = findViewById(R.id.lbAppVersion);
            if (_app.EsTabletHuellas()) lbAppVersion.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
            lbAppVersion.setText(String.valueOf(" v." + _app.VersionNameAplicacion()));
            lbAppVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            this.setTitle("CheckingPlan" + " (v." + _app.VersionNameAplicacion() + ")");
            String Tx_NumTelefono = getApp().dbFunc().ValorParametro(SqlKeys.Term_NumTelefono);
            try { _imei = getApp().ImeiTerminal(); }
            catch (Exception ex) { getApp().Log().LogError("Error MainActivitiy.ImeiTerminal.", ex); }
            TextView txImei = findViewById(R.id.lbImei);
            TextView textCodbar = findViewById(R.id.txCodbar);
            if (_app.EsTabletHuellas()) {
                txImei.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
            }
            txImei.setText(Tx_NumTelefono.equals("") ? String.valueOf("IMEI: " + _imei + " (*)")  : String.valueOf("IMEI: " + _imei + " [" + Tx_NumTelefono + "] (*)"));
            _gestureDoubleTap = new GestureDoubleTap(); _gestureDetector = new GestureDetector(this, _gestureDoubleTap, null, true);
            txImei.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
            if (!CargarLogoApp(getApp().dbFunc().ValorParametroXml(SqlKeys.wsad_cabecera_imagen))) {
                _logoApp = getApp().dbFunc().ValorParametro(SqlKeys.wsad_logo_imagen);
                if (!_logoApp.equals("")) CargarLogoApp(true);
            }
            ImageView imM = (ImageView) this.getWindow().findViewById(R.id.imgLogo);
            if (imM != null) imM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _tClickLogo = SystemClock.elapsedRealtime();
                    if (_tClickLbImei <= 0) return;
                    ComprobarAbrirAjustes();
                }
            });
            TextView lbHoraLoc = findViewById(R.id.lbHoraLoc);
            if (lbHoraLoc != null) {
                if (_app.EsTabletHuellas()) lbHoraLoc.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                Date ahora = new Date(); final SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                lbHoraLoc.setVisibility(View.GONE);
                lbHoraLoc.setText(getResources().getString(R.string.lb_hora_loc) + fecha.format(ahora));
            }
            Button btCerrar = (Button) findViewById(R.id.btCerrar);
            if (btCerrar != null) {
                if (_app.EsTabletHuellas()) {btCerrar.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCerrar, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCerrar, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btCerrar.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("Cerrar")) btCerrar.setVisibility(View.GONE);
                btCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CerrarAplicacion(true);
                    }
                });
            }
            Button btOcultar = (Button) findViewById(R.id.btOcultar);
            if (btOcultar != null) {
                if (_app.EsTabletHuellas()) {btOcultar.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btOcultar, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btOcultar, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btOcultar.setTextSize(this._BotFontSize);
                if (_no_ocultar_app) btOcultar.setVisibility(View.GONE);
                else if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_OcultApp)) btOcultar.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("Ocultar")) btOcultar.setVisibility(View.GONE);
                btOcultar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _tmSegundoPlano = SystemClock.elapsedRealtime();
                        moveTaskToBack(true);
                    }
                });
            }
            _CodigoZonaPlagas = getApp().dbFunc().ValorParametro("wsad_skpl_codigozonaplagas");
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

            if (getApp().get_ObjetoServicio() != null) objServ = getApp().get_ObjetoServicio();

            Intent intent = this.getIntent();
            this.resolveIntent(intent);

            try {
                Double latitud = Double.valueOf(getApp().GpsLatitud()) + 0.0d;
            }
            catch (Exception ex) { getApp().Log().LogError("Error Pruebas GpsLatitud.", ex); }

            Button btConfig = (Button) findViewById(R.id.btConfig);
            if (btConfig != null) {
                if (_app.EsTabletHuellas()) {btConfig.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btConfig, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btConfig, (double)_EscBot);
                if (this._BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btConfig.setTextSize(this._BotFontSize);
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_Ajustes)) btConfig.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("Ajustes")) btConfig.setVisibility(View.GONE);
                btConfig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { MostrarAjustes(); }
                });
            }
            Button btQrConfig = (Button) findViewById(R.id.btQrConfig);
            if (btQrConfig != null) {
                if (_app.EsTabletHuellas()) {btQrConfig.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btQrConfig, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btQrConfig, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btQrConfig.setTextSize(this._BotFontSize);
                if(!this.getApp().wsUrl().equals("")) btQrConfig.setVisibility(View.GONE);
                btQrConfig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { LeerCodigoBarras(0); }
                });
            }
            Button btCompletarServicio = (Button) findViewById(R.id.btCompletarServicio);
            if (btCompletarServicio != null) {
                if (_app.EsTabletHuellas()) {btCompletarServicio.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCompletarServicio, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCompletarServicio, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btCompletarServicio.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ServiciosPendientes")) btCompletarServicio.setVisibility(View.GONE);
                btCompletarServicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( _app.DBVersion() > 0 ) MostrarLServiciosPendientes();
                    }
                });
                ComprobarBotonServPendientes();
            }
            Button btLPartesServiciosPendientes = (Button) findViewById(R.id.btLPartesServiciosPendientes);
            if (btLPartesServiciosPendientes != null) {
                if (_app.EsTabletHuellas()) {btLPartesServiciosPendientes.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLPartesServiciosPendientes, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLPartesServiciosPendientes, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLPartesServiciosPendientes.setTextSize(this._BotFontSize);
                String TextoBoton = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonPartesServiciosPendientes);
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
                if (_app.EsTabletHuellas()) {btListaPartesServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btListaPartesServicios, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btListaPartesServicios, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btCargaDescarga.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCargaDescarga, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCargaDescarga, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btListaCargasDescargas.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btListaCargasDescargas, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btListaCargasDescargas, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btLServiciosCompletados.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLServiciosCompletados, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLServiciosCompletados, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btLPartesFichajes.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLPartesFichajes, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLPartesFichajes, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btLHistFichj.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLHistFichj, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLHistFichj, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btRevisarFicajes.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btRevisarFicajes, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btRevisarFicajes, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btLPlanos.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLPlanos, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLPlanos, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btSelRecorrido.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btSelRecorrido, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btSelRecorrido, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btFinalizarServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFinalizarServicios, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFinalizarServicios, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btAsignarServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAsignarServicios, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAsignarServicios, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btAsignServcEmpld.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAsignServcEmpld, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAsignServcEmpld, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btAsocTagEmpld.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAsocTagEmpld, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAsocTagEmpld, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btEntregaProductos.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btEntregaProductos, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btEntregaProductos, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btCerrarIncd.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btCerrarIncd, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btCerrarIncd, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btRegistrarHuellas.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btRegistrarHuellas, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btRegistrarHuellas, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btLeerHuella.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLeerHuella, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLeerHuella, (double)_EscBot);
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
                if (_app.EsTabletHuellas()) {btLeerCodigoBarras.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btLeerCodigoBarras, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btLeerCodigoBarras, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btLeerCodigoBarras.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("LeerCodigoBarras")) btLeerCodigoBarras.setVisibility(View.GONE);
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) {
                    btLeerCodigoBarras.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( getApp().usarVision()) {
                                PackageManager manager = getPackageManager(); Intent i = manager.getLaunchIntentForPackage("es.syrador.vbarcodescanner"); i.setFlags(0); // Clear all flags
                                i.putExtra("Vision", true); i.putExtra("ZXing", false);
                                startActivityForResult(i, 9903);
                            } else LeerCodigoBarras(9902);
                        }
                    });
                } else btLeerCodigoBarras.setVisibility(View.GONE);
            }
            Button btAceptLegal = (Button) findViewById(R.id.btAceptLegal);
            if (btAceptLegal != null) {
                if (_app.EsTabletHuellas()) {btAceptLegal.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAceptLegal, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAceptLegal, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btAceptLegal.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("AceptacionLegal")) btAceptLegal.setVisibility(View.GONE);
                String TxtLegal = getApp().dbFunc().ValorParametroXml(SqlKeys.term_texto_aceptacion_legal);
                if(!TxtLegal.equals("")) btAceptLegal.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { MostrarAceptacionLegal(); } });
                else btAceptLegal.setVisibility(View.GONE);
            }
            Button btFicherosEmpld = (Button) findViewById(R.id.btFicherosEmpld);
            if (btFicherosEmpld != null) {
                if (_app.EsTabletHuellas()) {btFicherosEmpld.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFicherosEmpld, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFicherosEmpld, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btFicherosEmpld.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FicherosEmpleados")) btFicherosEmpld.setVisibility(View.GONE);
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
                    btFicherosEmpld.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0) MostrarFicherosEmpleado(); } });
                } else btFicherosEmpld.setVisibility(View.GONE);
            }

            Button btFichajeEmpleado = (Button) findViewById(R.id.btFichajeEmpleado);
            if (btFichajeEmpleado != null) {
                if (_app.EsTabletHuellas()) {btFichajeEmpleado.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFichajeEmpleado, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFichajeEmpleado, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btFichajeEmpleado.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FichajeEmpleado")) btFichajeEmpleado.setVisibility(View.GONE);
                btFichajeEmpleado.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 && !getApp().wsUrl().equals("")) MostrarFichajeEmpleado(); } });
            }

            Button btFichajeIdentif = (Button) findViewById(R.id.btFichajeIdentif);
            if (btFichajeIdentif != null) {
                if (_app.EsTabletHuellas()) {btFichajeIdentif.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btFichajeIdentif, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btFichajeIdentif, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btFichajeIdentif.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("FichajeIdentificar")) btFichajeIdentif.setVisibility(View.GONE);
                btFichajeIdentif.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 && !getApp().wsUrl().equals("")) MostrarFichajeEmpleado(true); } });
            }
            ComprobarBotonFichajeIdetif();

            Button btParteTrabajo = (Button) findViewById(R.id.btParteTrabajo);
            if (btParteTrabajo != null) {
                if (_app.EsTabletHuellas()) {btParteTrabajo.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btParteTrabajo, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btParteTrabajo, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btParteTrabajo.setTextSize(this._BotFontSize);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("PartesTrabajo")) btParteTrabajo.setVisibility(View.GONE);
                btParteTrabajo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 && !getApp().wsUrl().equals("")) MostrarParteTrabajo(); } });
            }
            ComprobarBotonFichaje();

            Button btUpdateApk = (Button) findViewById(R.id.btUpdateApk);
            if (btUpdateApk != null) {
                if (_app.EsTabletHuellas()) {btUpdateApk.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btUpdateApk, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btUpdateApk, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btUpdateApk.setTextSize(this._BotFontSize);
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
                                updateFile.setReadable(true, false);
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
                if (_app.EsTabletHuellas()) {btTransmitir.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btTransmitir, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btTransmitir, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btTransmitir.setTextSize(this._BotFontSize);
                btTransmitir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if( getApp().DBVersion() > 0 ) getApp().envWs().Thread_TransmitirPendiente(); } });
            }

            Button btActCache = (Button) findViewById(R.id.btActCache);
            if (btActCache != null) {
                if (_app.EsTabletHuellas()) {btActCache.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btActCache, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btActCache, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btActCache.setTextSize(this._BotFontSize);
                btActCache.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                PackageManager pm = getApplicationContext().getPackageManager(); if ( pm.hasSystemFeature(PackageManager.FEATURE_NFC) ) _soporta_nfc = true;
            } catch (Exception ex) {
                getApp().Log().LogError("Error MainActivity.SoporteNfc.", ex);
            }
            Button btAltaServicio = (Button) findViewById(R.id.btAltaServicio);
            if (btAltaServicio != null) {
                if (_app.EsTabletHuellas()) {btAltaServicio.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btAltaServicio, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btAltaServicio, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btAltaServicio.setTextSize(this._BotFontSize);
                if (_no_alta_serv && _soporta_nfc && !_disable_nfc) btAltaServicio.setVisibility(View.GONE);
                else if (_no_alta_serv && (!_soporta_nfc || _disable_nfc) && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) btAltaServicio.setVisibility(View.GONE);
                else if (!_crear_servc) btAltaServicio.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("RegistrarServicio")) btAltaServicio.setVisibility(View.GONE);
                String textoBoton = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonAltServc);
                if (!textoBoton.equals("")) btAltaServicio.setText(textoBoton); else btAltaServicio.setText(getResources().getString(R.string.lb_alta_servicio));
                btAltaServicio.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    if(getApp().DBVersion() <= 0 || getApp().wsUrl().equals("")) return; if(_dbg_nfc) MostrarAltaServicio(-1, "04CC491A9B2980", SystemClock.elapsedRealtime()); else MostrarAltaServicio();
                } });
            }
            Button btListaServicios = (Button) findViewById(R.id.btListaServicios);
            if (btListaServicios != null) {
                if (_app.EsTabletHuellas()) {btListaServicios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext())); ModifyHeight(btListaServicios, (double)1.5);}
                else if (_EscBot > 0 && _EscBot != 1) ModifyHeight(btListaServicios, (double)_EscBot);
                if (_BotFontSize > 0 && !_app.EsTabletHuellas() && !_app.EsTabletZk()) btListaServicios.setTextSize(this._BotFontSize);
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_ListServ)) btListaServicios.setVisibility(View.GONE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ListaServicios")) btListaServicios.setVisibility(View.GONE);
                String textoBoton = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonListServc);
                if (!textoBoton.equals("")) btListaServicios.setText(textoBoton); else btListaServicios.setText(getResources().getString(R.string.lb_lista_servicios));
                btListaServicios.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(getApp().DBVersion() <= 0 || getApp().wsUrl().equals("")) return; MostrarLTareas(); } });
                getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModServicios);
            }

            if (textCodbar != null) textCodbar.setVisibility(View.GONE);
            MostrarTransPendientes();
            CuentaServiciosPendientes();
            CuentaServiciosCompletados();
            CuentaPartesServiciosPendientes();
            _app.addNfcLeidoListener(nfcListener);
            boolean fichajeHuellas = false; boolean fichajeEmpleado = false; Bundle extras = this.getIntent().getExtras(); boolean _pedirLogin = false;
            if( extras != null ) {
                if (extras.containsKey("FichajeHuellas")) {
                    fichajeHuellas = extras.getBoolean("FichajeHuellas", false);
                    if (extras.containsKey("ErrorFichajeHuellas")) getApp().Log().LogError("ActivityFichajeHuella.ErrorFichajeHuellas: " + extras.getString("ErrorFichajeHuellas"),null);
                } else if (extras.containsKey("FichajeEmpleado")) fichajeEmpleado = extras.getBoolean("FichajeEmpleado", false);
            }

            if(!fichajeHuellas && !fichajeEmpleado) {
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) || getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) _pedirLogin = true;
                else {
                    String Pass = getApp().dbFunc().ValorParametro(SqlKeys.Term_Password);
                    String PassHash = getApp().dbFunc().ValorParametro(SqlKeys.Term_PasswordHash);
                    if(!Pass.equals("")) { try { Pass = new TrippleDes().decrypt(Pass); } catch(Exception ex) { }; if(Pass.equals("") && !PassHash.equals("")) _pedirLogin = false; else _pedirLogin = true; }
                    else _pedirLogin = PassHash.equals("") ? false : true;
                }
            }
            if(!fichajeHuellas && !fichajeEmpleado && !_pedirLogin) {
                String last_activity = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_activity", "");
                if (last_activity.equals("ActivityAjustes")) {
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
            if (txtWs != null) txtWs.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) { if(_gestureDetector.onTouchEvent(event)) getApp().myToast("Wifi SSID: " + getApp().getCurrentWifiSsid()); return true; } });
            if (_app.EsTabletHuellas()) {
                if (txtWs != null) txtWs.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                TextView txCodbarT = (TextView) findViewById(R.id.txCodbar);
                if (txCodbarT != null) txCodbarT.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                TextView txGPS = (TextView) findViewById(R.id.txGps);
                if (txGPS != null) txGPS.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                if (lyLFichComplServ != null) ModifyHeight(lyLFichComplServ, (double)1.5);
                if (lyLSCompFinServ != null) ModifyHeight(lyLSCompFinServ, (double)1.5);
            }
            else if (_EscBot > 0 && _EscBot != 1) {
                if (lyLFichComplServ != null) ModifyHeight(lyLFichComplServ, (double)_EscBot);
                if (lyLSCompFinServ != null) ModifyHeight(lyLSCompFinServ, (double)_EscBot);
            }
            if (txtWs != null) txtWs.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ClickPruebas(); }});
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps)) { TextView txGps = findViewById(R.id.txGps); if (txGps != null) txGps.setVisibility(View.GONE); }

            BorrarCache();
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

            ComprobarParteServicioAmpliado();

            _currentOrientation = getResources().getConfiguration().orientation;
            _enSegundoPlano = false; _tmSegundoPlano = 0L;

            getApp().setDesactivarNotificacionesEstado(false);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Firebase_Activo)) {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance(); int status = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
                if (status != ConnectionResult.SUCCESS) { getApp().Log().LogError("Error: Google Play Services no está disponible (status:" + String.valueOf(status) + "), pero la aplicación lo necesita para la integración con Firebase", null); getApp().myToast("Error: Google Play Services no está disponible (" + String.valueOf(status) + ")");
                } else { getApp().setDesactivarNotificacionesEstado(true);
                    getApp().ActualizarTokenFirebase();
                }
            }
            if (getIntent().hasExtra("cmd")) {
                String valor = getIntent().getStringExtra("cmd"); getApp().dbFunc().ProcesarComandoFirebase(valor);
                getIntent().removeExtra("cmd");
            }
            if (!_disable_nfc && getApp().EsTabletZk()) {
                try {
                    _hardwZk = KoinJavaComponent.inject(IHardwareSource.class);
                    if (this.deviceZkHasRFID()) enableZkRfidReader(true);
                }
                catch (Exception ex) {
                    if(_app != null) _app.Log().LogError("Error ActivityLTabla.onCreate (ZkInit).", ex);
                }
            }
            if(_testKiskHuellas) getApp().IniciarModoKiosko(true,true);
            if(getApp().BugReport()) {
                int anrTO = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_ANR_TimeOut);
                if(anrTO > 5) new ANRWatchDog(anrTO * 1000).start(); else new ANRWatchDog().start();
            }
            if(getApp().logDebug()) {
                getApp().Log().LogDebug("DBG.MainActivity.onCreate; " + String.valueOf(_idActvd));
            }
        } catch (Exception ex) { getApp().Log().LogError("Error MainActivity.onCreate.", ex); }
    }

}
