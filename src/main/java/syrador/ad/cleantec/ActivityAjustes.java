/*
 * Builds a maintenance screen of buttons, each wired in onCreate to an action on the inherited
 * application object: transmitting pending data, refreshing parameters and cache, deleting local
 * data behind confirmations, listing tables through the generic ActivityLTabla, and moving
 * orphaned records onto an existing service. Configuration arrives in two ways: scanned code text
 * parsed by ProcesarQrConfig, or configuration activities reached through a password activity
 * whose results come back to onActivityResult, keyed by request code. Hidden options unlock
 * through touch gestures timed with elapsed-realtime stamps kept in fields, plus a password built
 * from the IMEI and the date. Changing the pairing runs a web call on a background thread, then
 * chains runnables back to the UI thread that wipe and reload data and poll until the cache
 * refresh ends; they share _diagCambEmprj and _Estado_CambEmprj.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjWsResult;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * _app and getApp(), used throughout, are not declared here and so come from BaseActivity; nearly
 * every method wraps its body in try/catch and logs through _app.Log() rather than letting an
 * exception leave the activity.
 */
public class ActivityAjustes extends BaseActivity {
  
    /**
     * Set once in onCreate from verifyInstallerId; while _modoAdmin is false, a true value makes
     * MostrarConfiguracion open ActivityConfigGPlay instead of ActivityConfiguracion.
     */
    private boolean _org_gplay = false;
    /**
     * Becomes true only through the hidden logo and IMEI gesture path, either directly in
     * ComprobarAbrirAjustes or after a successful password result; nothing in this class sets it
     * back to false.
     */
    private boolean _modoAdmin = false;
    /**
     * Marks that the pending password request was started by the hidden gesture, so the RESULT_OK
     * branch for rqCode_Pass also turns on admin mode; it is not cleared afterwards in this class.
     */
    private boolean _checkAdmin = false;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the flows apart only by
     * these values, so each must stay distinct from the others and from
     * IntentIntegrator.REQUEST_CODE.
     */
    private static final int rqCode_Pass = 901;
    private static final int rqCode_Conf = 902;
    private static final int rqCode_QrConf = 903;
    /**
     * Sent by MostrarAppPassword when the password guards the deletion of terminal data rather
     * than opening configuration.
     */
    private static final int rqCode_PassBorr = 911;
    /**
     * The two orphan-service steps: 3031 returns the chosen orphan IdTarea and 3032 returns the
     * rowguid of the destination service.
     */
    private static final int rqCode_ServHuerf = 3031;
    private static final int rqCode_ServHuerfDest = 3032;
    /**
     * Elapsed-realtime stamp of the last accepted double tap on the IMEI label; -1 means there is
     * none, or it was too late after a logo click, or it has expired.
     */
    private long _tClickLbImei = -1;
    /**
     * Elapsed-realtime stamp of the last logo click; it stays -1 until the first click, so a
     * double tap on the IMEI label before any logo click is rejected.
     */
    private long _tClickLogo = -1;
    /**
     * A single listener and detector instance is shared by the IMEI label, the title label and the
     * logo.
     */
    GestureDoubleTap _gestureDoubleTap = null;
    GestureDetector _gestureDetector = null;
    /**
     * Package name of the support app, resolved in onCreate from Term_AppSoporte; an empty value
     * hides the support button and makes AbrirAppSoporte return at once.
     */
    private String _appSoporte = "";
    /**
     * Carries the orphan IdTarea from the first list result to the destination list and to the
     * final update; AsignarServicioHuerfano resets it to 0, and both later steps return while it
     * is not positive.
     */
    private int _idTareaHuerfano = 0;
    /**
     * Password dialog for the hidden options; it is null whenever no such dialog is showing, which
     * makes ValidarPassAjustes do nothing.
     */
    private Dialog  _diagPassOcult = null;
    /**
     * Progress dialog of the pairing change; both result runnables return early if it is null, for
     * example after its close button has been pressed.
     */
    private Dialog _diagCambEmprj = null;
    /**
     * Outcome of the pairing-change thread: -1 while running or after an exception, 0 on failure,
     * 1 on success; written by the worker thread and read by the UI-thread runnable that follows
     * it.
     */
    private int _Estado_CambEmprj = -1;
    private int _Estado_Cache = -1;      
    /**
     * Height factor for the buttons on devices that are not fingerprint tablets, read from
     * Term_EscalaBotInicio; 0 or 1 leaves heights unchanged.
     */
    private double _EscBot = 0;
    /**
     * Fixed text size for the buttons when positive, applied only on devices that are neither
     * fingerprint nor ZK tablets.
     */
    private int _BotFontSize = 0;    
    /**
     * Context wrapped with the device's default language by LocaleHelper in onCreate.
     */
    Context context;
    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Built before super.onCreate, from the default locale's language; the resources field
            // is then taken from this wrapped context.
            context = LocaleHelper.setLocale(ActivityAjustes.this, Locale.getDefault().getLanguage());
            resources = context.getResources();
            super.onCreate(savedInstanceState);
            // Android requires requestWindowFeature before setContentView, so this call must stay
            // ahead of the layout choice below; setFeatureInt afterwards applies the
            // customtitlebar layout.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            // Portrait is forced only on ordinary devices whose Term_RotarPantalla parameter is
            // off; both tablet kinds keep free rotation.
            if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() && ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }            
            if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerEncendidaPantalla)){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }              
            // Both tablet kinds always use the grid layout; other devices use the list layout only
            // when Term_BotonesInicio_EnLista is set. Views missing from a layout come back null,
            // which is why every lookup below is null-checked.
            if (getApp().EsTabletHuellas() || getApp().EsTabletZk()){
                setContentView(R.layout.activity_ajustes);
            } else {
                if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotonesInicio_EnLista) ){
                    setContentView(R.layout.activity_ajustes_lista);
                } else {
                    setContentView(R.layout.activity_ajustes);
                }
            }
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);

            TextView lbVersion = (TextView)findViewById(R.id.lbAppVersion);
            if ( lbVersion != null ){
                if ( _app.EsTabletHuellas() ){
                    // On fingerprint tablets the size is taken from the font_16sp dimension and
                    // passed through convertSpToPixels before setTextSize.
                    lbVersion.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                }
                lbVersion.setText( String.valueOf( "  v." + _app.VersionNameAplicacion() )  );
            }
            setTitle("CheckingPlan" + " (v." + _app.VersionNameAplicacion() + ")");

            /// opciones ocultas
            TextView lb = (TextView) findViewById(R.id.lbTitulo);
            // Final so the touch listener below can capture it; the label also serves as the
            // second step of the hidden admin gesture.
            final TextView lbImei = (TextView) findViewById(R.id.lbImei);
            if (lbImei != null){
                final String imei = _app.ImeiTerminal();
                lbImei.setText("IMEI: " + imei);
                final String imeiReal = _app.ImeiRealTerminal();
                // When the configured IMEI differs from the device's real one, both are shown, the
                // real one in braces, e.g. "IMEI: A {B}".
                if (!imei.equals(imeiReal))
                    lbImei.setText("IMEI: " + imei + " {" + imeiReal + "}");
            }
            // ignoreMultitouch is true; since GestureDoubleTap overrides only onDoubleTap, the
            // detector's onTouchEvent returns true only for the touch that completes a double tap.
            _gestureDoubleTap = new GestureDoubleTap();
            _gestureDetector = new GestureDetector(this,_gestureDoubleTap, null, true);
            if ( lbImei != null ){
                if ( _app.EsTabletHuellas() ){
                    lbImei.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                }
                // The IMEI double tap is kept only when the logo was clicked less than 1501 ms
                // before; otherwise the stamp is reset to -1. Returning true consumes every touch
                // on the label.
                lbImei.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (_gestureDetector.onTouchEvent(event) ){
                      _tClickLbImei = SystemClock.elapsedRealtime();
                            // Example: logo click at 10000 ms and double tap at 10800 ms gives
                            // 800, so the stamp 10800 stays; a double tap at 12000 ms gives 2000,
                            // so it is reset to -1.
                            if ( SystemClock.elapsedRealtime() - _tClickLogo > 1501 )
                        _tClickLbImei = -1;
                        }
                        return true;
                  }
                    });
            }
            // A double tap on the title label opens the numeric password dialog for the hidden
            // options (PedirPassOpcionesOcultas).
            if (lb != null ) {
                lb.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (_gestureDetector.onTouchEvent(event) ){
                            PedirPassOpcionesOcultas();
                   }

                    return true;
                    }
                });
            }

            // Looked up through the window because the logo sits in the custom title bar set by
            // setFeatureInt, not in the content layout.
            ImageView imgLogo = (ImageView)getWindow().findViewById(R.id.imgLogo);
            // cargar logo desde cabecera
            if ( ! CargarLogoApp( getApp().dbFunc().ValorParametroXml(SqlKeys.wsad_cabecera_imagen) ) ){
                String logoId = getApp().dbFunc().ValorParametro(SqlKeys.wsad_logo_imagen);
                if ( logoId.equals("") || logoId.equals("") ){
                }
                if (logoId != ""){
                    if (imgLogo != null){
                        // A few fixed keywords, compared case-insensitively, select bundled
                        // drawables.
                        if(logoId.toLowerCase(Locale.FRANCE).equals("insveri")){
                            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cleantec_transparente3));
                        } else if(logoId.toLowerCase(Locale.FRANCE).equals("checkingplan2")){
                            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_checkingplan));
                        } else if(logoId.toLowerCase(Locale.FRANCE).equals("geombo")){
                            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_geombo_color));
                        } else if(logoId.toLowerCase(Locale.FRANCE).equals("geombotasks")){
                            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_geombotasks));
                        } else if(logoId.toLowerCase(Locale.FRANCE).equals("cleantec")){
                            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cleantec_transparente3_old));
                        } else if(logoId.toLowerCase(Locale.FRANCE).equals("ferrovial")){
                            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_ferrovial));
                        } else if(logoId.toLowerCase(Locale.FRANCE).equals("serveo")){
                            imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_serveo));
                        } else {
                            // buscar un drawable con el nombre indicado
                            final String mDrawableName = "@drawable/" + logoId;
                            // Any other value is treated as a drawable name, e.g. "mi_logo"
                            // becomes "@drawable/mi_logo"; getIdentifier returns 0 when no such
                            // drawable exists, and the image is then left unchanged.
                            int resId = getResources().getIdentifier(mDrawableName, null , getPackageName());
                            if (resId!=0){
                                imgLogo.setImageResource(resId);
                            }
                        }
                    }
                }
            }

            if (imgLogo != null){
                // The logo click is both the first and the last step of the hidden gesture: each
                // click stamps _tClickLogo, and when an IMEI double tap is pending,
                // ComprobarAbrirAjustes checks its age. Full sequence: click the logo, double-tap
                // the IMEI within 1501 ms, click the logo again within 1501 ms of the double tap.
                imgLogo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        _tClickLogo = SystemClock.elapsedRealtime();
                        if (_tClickLbImei <= 0) return;
                        ComprobarAbrirAjustes();
                    }
                });
                // Feeds the detector so the double tap is tracked, but returns false for ordinary
                // touches so that the view still produces the click handled above.
                imgLogo.setOnTouchListener(new View.OnTouchListener(){
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean res = false;
                        if (_gestureDetector.onTouchEvent(event) ){
                            res = true;
                        }
                        return res;
                    }
                 });
            }

            // Read once here; every button configured below uses these two values.
            _EscBot = getApp().dbFunc().ValorDoubleParametro(SqlKeys.Term_EscalaBotInicio);
            _BotFontSize = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_BotonesInicio_FontSize);

            // The label is filled with the current local time in yyyy-MM-dd HH:mm:ss form but is
            // set to GONE, so it takes no space on screen.
            final TextView lbHoraLoc = (TextView)findViewById(R.id.lbHoraLoc);
            if ( lbHoraLoc != null ){
                if ( _app.EsTabletHuellas() ){
                    lbHoraLoc.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_16sp), getApplicationContext()));
                }

                Date date = new Date();
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
                String fechaHoraStr = dateFormat.format(date);    
                lbHoraLoc.setVisibility(View.GONE);
                lbHoraLoc.setText( getResources().getString(R.string.lb_hora_loc)  + fechaHoraStr);
            }

            // Each button below repeats the same sizing: on a fingerprint tablet the text comes
            // from font_18sp and the height is multiplied by 1.5; elsewhere the height is scaled
            // by _EscBot when it is above 0 and not 1; _BotFontSize overrides the text size only
            // outside both tablet kinds.
            Button btClose = (Button) findViewById(R.id.btCerrar);
            if ( btClose != null ){
                if ( _app.EsTabletHuellas() ){
                    btClose.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btClose, 1.5 );
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btClose, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btClose.setTextSize(_BotFontSize);
                    }
                }
                btClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // last_activity, stored in onResume, is cleared first; on API 21 and later
                        // finishAndRemoveTask also removes the task from recents, while older
                        // versions only finish.
                        QuitarLastActivity();                            
                        if (android.os.Build.VERSION.SDK_INT >= 21) {finishAndRemoveTask();}else{finish();}
                    }
                });
            }
      
            // Must be set before the configuration button can be pressed, because
            // MostrarConfiguracion reads it.
            _org_gplay = verifyInstallerId(getApplicationContext());
            Button btConf = (Button) findViewById(R.id.btConfig);
            if (btConf != null) {
                if ( _app.EsTabletHuellas() ){
                    btConf.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btConf, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btConf, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btConf.setTextSize(_BotFontSize);
                    }
                }
                // When hidden by wsad_ocultar_bt_config the button gets no listener at all.
                if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.wsad_ocultar_bt_config) ){
                    btConf.setVisibility(View.GONE);
                } else
                btConf.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // If either a plain password or a password hash is configured, the
                        // password activity runs first and its RESULT_OK for rqCode_Pass opens
                        // configuration; otherwise configuration opens directly.
                        if ( ! getApp().passApplication().equals("") || ! getApp().passAppHash().equals("") ){
                            MostrarAppPassword();
                        } else {
                            MostrarConfiguracion();  
                        }
                    }
                });
            }

            Button btQrConfig = (Button) findViewById(R.id.btQrConfig);
            if (btQrConfig != null) {
                if ( _app.EsTabletHuellas() ){
                    btQrConfig.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btQrConfig, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btQrConfig, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btQrConfig.setTextSize(_BotFontSize);
                    }
                }
                // Once a web-service URL is configured the scan button is hidden; its listener is
                // still attached so MostrarBotonQr can show it again in admin mode.
                if ( ! getApp().wsUrl(true).equals("") )
                btQrConfig.setVisibility(View.GONE);
                btQrConfig.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    LeerCodigoBarras();    
                    }
                });
            }
      
            Button btSync = (Button) findViewById(R.id.btTransmitir);
            if (btSync != null) {
                if ( _app.EsTabletHuellas() ){
                    btSync.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btSync, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btSync, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btSync.setTextSize(_BotFontSize);
                    }
                }
                btSync.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Transmission starts only when the local database version is positive.
                        if (getApp().DBVersion() > (double)0) {
                            getApp().envWs().Thread_TransmitirPendiente();
                        }
                    }
                });
            }    

            Button btAct = (Button) findViewById(R.id.btActCache);
            if (btAct != null) {
                if ( _app.EsTabletHuellas() ){
                    btAct.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btAct, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btAct, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btAct.setTextSize(_BotFontSize);
                    }
                }
                btAct.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Order: XML parameters, terminal parameters, cache refresh, then IMEI
                        // validation.
                        getApp().wsCl().ParametrosXmlTerminal();
                        getApp().wsCl().ParametrosTerminal();
                        getApp().ActualizarDatosCache();
                        getApp().dbFunc().ValorParametro("wsad_skpl_codigozonaplagas").length();

                        getApp().wsCl().ImeiValido();
            } 
                });
            }
      
            Button btActParam = (Button) findViewById(R.id.btActParams);
            if (btActParam != null) {
                if ( _app.EsTabletHuellas() ){
                    btActParam.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btActParam, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btActParam, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btActParam.setTextSize(_BotFontSize);
                    }
                }
                btActParam.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // On ZK tablets a toast tells the user that parameters are being refreshed
                        // before the calls run.
                        if ( getApp().EsTabletZk() ){
                            getApp().myToast(getResources().getString(R.string.msg_actualizando_parametros) + " ...");
        }
                        getApp().wsCl().ParametrosXmlTerminal();
                        // Same sequence as the cache button minus the cache refresh, using the
                        // two-flag overload of ParametrosTerminal.
                        getApp().wsCl().ParametrosTerminal(true, false);
                        getApp().wsCl().ImeiValido();
                    } 
                });
            }
      
            Button btAfic = (Button) findViewById(R.id.btActFicheros);
            if (btAfic != null) {
                if ( _app.EsTabletHuellas() ){
                    btAfic.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btAfic, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btAfic, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btAfic.setTextSize(_BotFontSize);
                    }
                }
                btAfic.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // CarpetaFicheros is called before the file cache refresh on every click.
                        getApp().CarpetaFicheros();
                        getApp().ActualizarDatosCacheFicheros();
                    } 
                });
            }           
      
            Button btServPend = (Button) findViewById(R.id.btActServPend);
            if (btServPend != null) {
                if ( _app.EsTabletHuellas() ){
                    btServPend.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btServPend, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btServPend, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btServPend.setTextSize(_BotFontSize);
                    }
                }
                btServPend.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Refreshes only the pending-services cache.
                        getApp().ActualizarDatosCacheServPend();
                    } 
                });
            }
      
            Button btInfoSync = (Button) findViewById(R.id.btInfoSync);
            if (btInfoSync != null) {
                if ( _app.EsTabletHuellas() ){
                    btInfoSync.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btInfoSync, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btInfoSync, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btInfoSync.setTextSize(_BotFontSize);
                    }
                }
                btInfoSync.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Lists PDA_InfoSync through ActivityLTabla.
                        MostrarInfoSync();  
                    } 
                });
            }

            Button btInfoTrPend = (Button) findViewById(R.id.btInfoTrPend);
            if (btInfoTrPend != null) {
                if ( _app.EsTabletHuellas() ){
                    btInfoTrPend.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btInfoTrPend, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btInfoTrPend, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btInfoTrPend.setTextSize(_BotFontSize);
                    }
                }
                btInfoTrPend.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Builds the per-table pending and orphan counts and shows them in a
                        // table.
                        MostrarInfoTransPend();  
                    } 
                });
            }

            Button btLogHuellas = (Button) findViewById(R.id.btLogHuellas);
            if (btLogHuellas != null) {
                if ( _app.EsTabletHuellas() ){
                    btLogHuellas.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btLogHuellas, 1.5 );
                    // The fingerprint-log button shows only on fingerprint tablets with either
                    // logging parameter on; on other devices it is always hidden, though the
                    // listener is attached in every case.
                    if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_LogLecturaHuellas) || getApp().dbFunc().ValorBooleanoParametro("Term_LogIdentifEmpleado")) {
                        btLogHuellas.setVisibility(View.VISIBLE);
                    } else {
                        btLogHuellas.setVisibility(View.GONE);
                    }
                } else {
                    btLogHuellas.setVisibility(View.GONE);
                }
                btLogHuellas.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarLogHuellas();
                    } 
                });
            }

            Button btDescgSitios = (Button) findViewById(R.id.btDescgSitios);
            if (btDescgSitios != null) {
                if ( _app.EsTabletHuellas() ){
                    btDescgSitios.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btDescgSitios, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btDescgSitios, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btDescgSitios.setTextSize(_BotFontSize);
                    }
                }
                // Without Term_DescargaSitiosManual the button is hidden and gets no listener;
                // MostrarDescargarSitios checks the same parameter again.
                if ( ! getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DescargaSitiosManual)){
                    btDescgSitios.setVisibility(View.GONE);
                } else
                btDescgSitios.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarDescargarSitios();  
                    } 
                });
            }

            Button btBorrar = (Button) findViewById(R.id.btBorrarDatos);
            if (btBorrar != null) {
                if ( _app.EsTabletHuellas() ){
                    btBorrar.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btBorrar, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btBorrar, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btBorrar.setTextSize(_BotFontSize);
                    }
                }
                // Deleting terminal data is offered only when Term_BotBorrarDatos is set;
                // otherwise the button is hidden and has no listener.
                if ( ! getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotBorrarDatos)){
                    btBorrar.setVisibility(View.GONE);
                } else
                btBorrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BorrarDatosTerminal();
                    }
                });
            }

            Button btBorrarServcPend = (Button) findViewById(R.id.btBorrarServPend);
            if (btBorrarServcPend != null) {
                if ( _app.EsTabletHuellas() ){
                    btBorrarServcPend.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btBorrarServcPend, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btBorrarServcPend, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btBorrarServcPend.setTextSize(_BotFontSize);
                    }
                }
                // Unlike full deletion, clearing pending services has no parameter gate and no
                // password, only the confirmation dialog.
                btBorrarServcPend.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BorrarServcPendTerminal();
                    }
                });
            }

            Button btVerLogs = (Button) findViewById(R.id.btVerLogs);
            if (btVerLogs != null) {
                if ( _app.EsTabletHuellas() ){
                    btVerLogs.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btVerLogs, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btVerLogs, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btVerLogs.setTextSize(_BotFontSize);
                    }
                }
                btVerLogs.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarVerLogs();
                    }
                });
            }
      
            final Button btSqlQuery = (Button) findViewById(R.id.btSqlQuery);
            if (btSqlQuery != null) {
                if ( _app.EsTabletHuellas() ){
                    btSqlQuery.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btSqlQuery, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btSqlQuery, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btSqlQuery.setTextSize(_BotFontSize);
                    }
                }
                // Always hidden here; ValidarPassAjustes makes it visible after a correct
                // hidden-options password.
                btSqlQuery.setVisibility(View.GONE);
                btSqlQuery.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    MostrarSqlQuery();
                    }
                });
            }

            final Button btCambEmparj = (Button) findViewById(R.id.btCambEmparj);
            if (btCambEmparj != null) {
                if ( _app.EsTabletHuellas() ){
                    btCambEmparj.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btCambEmparj, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btCambEmparj, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                        btCambEmparj.setTextSize(_BotFontSize);
                    }
                }
                // Hidden by default. Shown only when Term_PoderCambEmparejar is set and, through
                // the nested if without braces, there are no pending records and the local
                // database exists.
                btCambEmparj.setVisibility(View.GONE);
                if ( getApp().dbFunc().ValorBooleanoParametro("Term_PoderCambEmparejar") )
                if ( getApp().envWs().RegistrosPendientes() <= 0   && getApp().DBVersion() > (double)0){
                    btCambEmparj.setVisibility(View.VISIBLE);
                }
                btCambEmparj.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    // true shows the pairing-code field, and the dialog then goes to
                    // MostrarDialogoCambiarEmparjeamiento instead of pairing directly.
                    DialogoEmailEmparejamiento(true);
                    }
                });
            }

            Button btBorrarHuerf = (Button) findViewById(R.id.btBorrarHuerfanos);
            if (btBorrarHuerf != null) {
                if ( _app.EsTabletHuellas() ){
                    btBorrarHuerf.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btBorrarHuerf, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btBorrarHuerf, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btBorrarHuerf.setTextSize(_BotFontSize);
                    }
                }
                btBorrarHuerf.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Asks for confirmation, then deletes orphan data through the application
                        // object.
                        BorrarHuerfanosTerminal();
                    }
                });
            }

            Button btAsoiarHuerf = (Button) findViewById(R.id.btAsoiarHuerfanos);
            if (btAsoiarHuerf != null) {
                if ( _app.EsTabletHuellas() ){
                    btAsoiarHuerf.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btAsoiarHuerf, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btAsoiarHuerf, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btAsoiarHuerf.setTextSize(_BotFontSize);
                    }
                }
                btAsoiarHuerf.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Starts the three-step flow that moves records of an orphan IdTarea onto
                        // an existing service.
                        AsignarServicioHuerfano();
                    }
                });
            }

            Button btSoporte = (Button) findViewById(R.id.btSoporte);
            if (btSoporte != null) {
                if ( _app.EsTabletHuellas() ){
                    btSoporte.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btSoporte, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btSoporte, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btSoporte.setTextSize(_BotFontSize);
                    }
                }
                // Four fixed keywords, compared case-insensitively, map to full package names; any
                // other text is kept as typed, after trimming.
                _appSoporte = getApp().dbFunc().ValorParametro(SqlKeys.Term_AppSoporte).trim();
                if (_appSoporte.toLowerCase().equals("teamviewer")) _appSoporte = "com.teamviewer.teamviewer.market.mobile";
                else if (_appSoporte.toLowerCase().equals("quicksupport")) _appSoporte = "com.teamviewer.quicksupport.market";
                else if (_appSoporte.toLowerCase().equals("vysor")) _appSoporte = "com.koushikdutta.vysor";
                else if (_appSoporte.toLowerCase().equals("airmirror")) _appSoporte = "com.sand.airmirror";
                // A value must contain a dot after its first character to count as a package name:
                // "abc" has none and ".abc" has it at index 0, so both become empty and hide the
                // button.
                if ( _appSoporte.indexOf(".") <= 0 ) _appSoporte = "";

                if ( _appSoporte.equals("") ){
                    btSoporte.setVisibility(View.GONE);
                } else {
                    btSoporte.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AbrirAppSoporte();
                        }
                    });
                }
            }
      
            Button btBorrarFechasSync = (Button) findViewById(R.id.btBorrarFecUltSync);
            if (btBorrarFechasSync != null) {
                if ( _app.EsTabletHuellas() ){
                    btBorrarFechasSync.setTextSize(_app.convertSpToPixels((int)getResources().getDimension(R.dimen.font_18sp), getApplicationContext()));
                    ModifyHeight(btBorrarFechasSync, 1.5 );                
                } else {
                    if (_EscBot > 0 && _EscBot != 1 ){
                         ModifyHeight(btBorrarFechasSync, _EscBot );
                    }
                }
                if ( _BotFontSize > 0 ){
                    if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ){
                       btBorrarFechasSync.setTextSize(_BotFontSize);
                    }
                }
                btBorrarFechasSync.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Asks for confirmation before clearing the last-synchronisation dates.
                        BorrarDatosFechasUltSync();
                    } 
                });
            }      

                 
            /// poner filas de botones mas altas en tablet de huellas
            if ( _app.EsTabletHuellas() ){
                // On fingerprint tablets the ten row layouts, including lyFila8b, are made 1.5
                // times taller; ModifyHeight skips rows that are missing or have no fixed height.
                final LinearLayout lyFila1 = (LinearLayout) findViewById(R.id.lyFila1);
                ModifyHeight( lyFila1, 1.5);
                final LinearLayout lyFila2 = (LinearLayout) findViewById(R.id.lyFila2);
                ModifyHeight( lyFila2, 1.5);
                final LinearLayout lyFila3 = (LinearLayout) findViewById(R.id.lyFila3);
                ModifyHeight( lyFila3, 1.5);
                final LinearLayout lyFila4 = (LinearLayout) findViewById(R.id.lyFila4);
                ModifyHeight( lyFila4, 1.5);
                final LinearLayout lyFila5 = (LinearLayout) findViewById(R.id.lyFila5);
                ModifyHeight( lyFila5, 1.5);
                final LinearLayout lyFila6 = (LinearLayout) findViewById(R.id.lyFila6);
                ModifyHeight( lyFila6, 1.5);
                final LinearLayout lyFila7 = (LinearLayout) findViewById(R.id.lyFila7);
                ModifyHeight( lyFila7, 1.5);
                final LinearLayout lyFila8 = (LinearLayout) findViewById(R.id.lyFila8);
                ModifyHeight( lyFila8, 1.5);
                final LinearLayout lyFila8b = (LinearLayout) findViewById(R.id.lyFila8b);
                ModifyHeight( lyFila8b, 1.5);
                final LinearLayout lyFila9 = (LinearLayout) findViewById(R.id.lyFila9);
                ModifyHeight( lyFila9, 1.5);
            }
        } catch (Exception e){
          // Any exception stops the rest of the setup, so buttons after the failing one stay
          // without listeners; _app is null-checked before logging.
          if ( _app != null ) {
            _app.Log().LogError("Error ActivityAjustes.onCreate.", e);
          }
        }
    }

  
    @Override
    public void onResume() {
        super.onResume();
        try {
          SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
          // Stores "ActivityAjustes" under last_activity in the default preferences;
          // QuitarLastActivity clears it when the close button is used.
          mPrefsEditor.putString("last_activity", this.getClass().getSimpleName()).apply();
          mPrefsEditor.commit();  
        } catch (Exception e){          
          if ( _app != null ) {
            _app.Log().LogError("Error ActivityAjustes.onResume.", e);
          }
        }
    }
  
    
    public void MostrarAppPassword() {
          // 0 selects the default request code in the overload below.
          MostrarAppPassword(0);
    }
    public void MostrarAppPassword(int origen) {
        try {
            // A non-positive origin becomes rqCode_Pass (901); rqCode_PassBorr (911) is passed for
            // deletion. The code decides what onActivityResult does after a correct password.
            if ( origen <= 0 ) origen = rqCode_Pass;
            Intent intAjusOc = new Intent(this, ActivityPassword.class);
            startActivityForResult(intAjusOc, origen);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.MostrarAppPassword.", e);
        }
    }
    
    public void MostrarConfiguracion() {
        try {
            // Store installs outside admin mode get ActivityConfigGPlay; every other case gets
            // ActivityConfiguracion. Both return under rqCode_Conf, which reloads parameters.
            if ( _org_gplay && ! _modoAdmin ){
                Intent intAjus = new Intent(this, ActivityConfigGPlay.class);
                startActivityForResult(intAjus, rqCode_Conf);
            } else {
                Intent intAjus = new Intent(this, ActivityConfiguracion.class);
                startActivityForResult(intAjus, rqCode_Conf);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.MostrarConfiguracion.", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch below matches one request code; a scan result arrives under
        // IntentIntegrator.REQUEST_CODE, not rqCode_QrConf.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == rqCode_QrConf) {
                  if (resultCode == Activity.RESULT_OK) {
                        // Scanner results under rqCode_QrConf carry the text in the SCAN_RESULT
                        // extra.
                        String contents = data.getStringExtra("SCAN_RESULT");
                        ProcesarQrConfig(contents);
                  }
            } else if (requestCode == rqCode_Pass) {
                if (resultCode == Activity.RESULT_OK) {
                    // When the password was asked for by the hidden gesture, admin mode and the
                    // scan button are enabled before MostrarConfiguracion runs, so it chooses the
                    // full configuration activity.
                    if ( _checkAdmin ){
                        _modoAdmin = true;  
                        MostrarBotonQr();
                    }
                    MostrarConfiguracion();
                }
            }else if (requestCode == rqCode_PassBorr) {
                if (resultCode == Activity.RESULT_OK) {
                    // Reached only after a correct password following the deletion confirmation.
                    getApp().BorrarDatosTerminal();
                }
            }else if (requestCode == rqCode_Conf) {
                // se vuelve de la actividad de configuración
                try {
                    // Parameters are reloaded whatever the result code, since configuration may
                    // have changed them before returning.
                    getApp().ActualizarParametros();
                } catch (Exception e) {
                    getApp().Log().LogError("Error ActivityAjustes.onActivityResult.", e);
                }
            }else if (requestCode == rqCode_ServHuerf) {
                // First orphan step; the value must be numeric, otherwise nothing happens and the
                // flow stops.
                if (resultCode != Activity.RESULT_OK) return;
                if ( data != null ){
                    if ( data.getStringExtra("value") != null ){
                        String valor = data.getStringExtra("value");  /// idTarea almacenado en value
                        if ( _app.isNumeric(valor) ){
                            _idTareaHuerfano = Integer.valueOf(data.getStringExtra("value"));
                            SeleccionarHuerfanoDestino();
                        }
                    }
                }
            } else if (requestCode == rqCode_ServHuerfDest) {
                if (resultCode != Activity.RESULT_OK) return;
                if ( data != null ){
                    if ( data.getStringExtra("value") != null ){
                        String value = data.getStringExtra("value");  /// rowguid de la tarea seleccionada
                        // Second orphan step; the returned rowguid becomes RowIdSvc of the stored
                        // orphan IdTarea's records.
                        AsignarHuerfanoDestino(value);
                    }
                }
            } else if(requestCode==IntentIntegrator.REQUEST_CODE) {
                // parseActivityResult gives null contents when the scan was cancelled, so only a
                // real read reaches ProcesarQrConfig.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
                if (scanResult != null && scanResult.getContents() != null) {
                    ProcesarQrConfig(scanResult.getContents());
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.onActivityResult.", e);
        }
    }  
    private void ProcesarQrConfig(String contents){
        try {
            // The text must start with "url:" at position 0 and that line must end with a newline;
            // otherwise nothing is stored. Example "url:abc\n": the newline is at 7, so
            // substring(4, 7) stores "abc".
            if ( contents.equals("") ) return;
            if ( contents.indexOf("url:") != 0 ) return;
            int finUrl = contents.indexOf("\n", 4);
            if ( finUrl <= 0 ) return;
            getApp().SetWsUrl( contents.substring(4, finUrl) );

            // cada clave se busca a partir del último fin de línea encontrado
            int wsUrlBackIni = contents.indexOf("url_backup:", finUrl);
            if ( wsUrlBackIni > 0 ){
                // The offset added always equals the key length, here 11 for "url_backup:"; the
                // others are 8, 8, 9, 14, 21, 20, 15 and 18. A value is stored only when a newline
                // follows it.
                wsUrlBackIni = wsUrlBackIni + 11;
                int wsUrlBackFin = contents.indexOf("\n", wsUrlBackIni);
                finUrl = wsUrlBackFin;
                if ( wsUrlBackFin > 0 ){
                    getApp().SetWsUrlBackup( contents.substring(wsUrlBackIni, wsUrlBackFin).trim() );
                }
            }

            int wsUserIni = contents.indexOf("ws_user:", finUrl);
            if ( wsUserIni > 0 ){
                wsUserIni = wsUserIni + 8;
                int wsUserFin = contents.indexOf("\n", wsUserIni);
                finUrl = wsUserFin;
                if ( wsUserFin > 0 ){
                    getApp().SetWsUser( contents.substring(wsUserIni, wsUserFin).trim() );
                }
            }

            int wsPassIni = contents.indexOf("ws_pass:", finUrl);
            if ( wsPassIni > 0 ){
                wsPassIni = wsPassIni + 8;
                int wsPassFin = contents.indexOf("\n", wsPassIni);
                finUrl = wsPassFin;
                if ( wsPassFin > 0 ){
                    String wsPass = contents.substring(wsPassIni, wsPassFin).trim();
                    try {
                        // Non-empty passwords are decrypted with TrippleDes; if decryption throws,
                        // the text is stored exactly as read.
                        if ( ! wsPass.equals("") ) wsPass = new TrippleDes().decrypt(wsPass);
                    } catch(Exception e){}
                    getApp().SetWsPass( wsPass );
                }
            }

            int appPassIni = contents.indexOf("app_pass:", finUrl);
            if ( appPassIni > 0 ){
                appPassIni = appPassIni + 9;
                int appPassFin = contents.indexOf("\n", appPassIni);
                finUrl = appPassFin;
                if ( appPassFin > 0 ){
                    String appPass = contents.substring(appPassIni, appPassFin).trim();
                    try {
                        if ( ! appPass.equals("") ) appPass = new TrippleDes().decrypt(appPass);
                    } catch(Exception e){}
                    getApp().SetAppPass( appPass );
                }
            }

            int appPassHashIni = contents.indexOf("app_pass_hash:", finUrl);
            if ( appPassHashIni > 0 ){
                appPassHashIni = appPassHashIni + 14;
                int appPassHashFin = contents.indexOf("\n", appPassHashIni);
                finUrl = appPassHashFin;
                if ( appPassHashFin > 0 ){
                    getApp().SetAppPassHash( contents.substring(appPassHashIni, appPassHashFin).trim() );
                }
            }

            int codigoEmp_ini = contents.indexOf("CodigoEmparejamiento:", finUrl);
            String codigoEmp = "";
            if ( codigoEmp_ini > 0 ){
                codigoEmp_ini = codigoEmp_ini + 21;
                int codigoEmp_fin = contents.indexOf("\n", codigoEmp_ini);
                finUrl = codigoEmp_fin;
                if ( codigoEmp_fin > 0 ){
                    codigoEmp = contents.substring(codigoEmp_ini, codigoEmp_fin).trim();
                }
            }

            int email_ini = contents.indexOf("EmailEmparejamiento:", finUrl);
            boolean emparejarEmail = false;
            if ( email_ini > 0 ){
                email_ini = email_ini + 20;
                int email_fin = contents.indexOf("\n", email_ini);
                finUrl = email_fin;
                if ( email_fin > 0 ){
                    String email = contents.substring(email_ini, email_fin).trim();
                    // Only the exact values "1" or "true" ask for email pairing.
                    if (email.equals("1") || email.equals("true") ) emparejarEmail = true;
                }
            }
      
            int codEmpl_ini = contents.indexOf("CodigoEmpleado:", finUrl);
            int codEmpleado = 0;
            if ( codEmpl_ini > 0 ){
                codEmpl_ini = codEmpl_ini + 15;
                int codEmpl_fin = contents.indexOf("\n", codEmpl_ini);
                finUrl = codEmpl_fin;
                if ( codEmpl_fin > 0 ){
                      String codEmpStr = contents.substring(codEmpl_ini, codEmpl_fin).trim();
                      // Non-numeric text makes parseInt throw, which jumps to the outer catch, so
                      // the alphanumeric code and all pairing steps below are skipped.
                      if ( ! codEmpStr.equals("") ) codEmpleado = Integer.parseInt(codEmpStr);
                  }
            }
            // Only a positive employee code is stored; 0 leaves the previous value.
            if ( codEmpleado > 0 ) getApp().SetCodEmpldEmparejamiento(codEmpleado);

             int codAlfEmpl_ini = contents.indexOf("CodigoAlfEmpleado:", finUrl);
            if ( codAlfEmpl_ini > 0 ){
                codAlfEmpl_ini = codAlfEmpl_ini + 18;
                int codAlfEmpl_fin = contents.indexOf("\n", codAlfEmpl_ini);
                if ( codAlfEmpl_fin > 0 ){
                      String codAlfEmpStr = contents.substring(codAlfEmpl_ini, codAlfEmpl_fin).trim();
                      if ( ! codAlfEmpStr.equals("") ) getApp().SetCodAlfEmpldEmparejamiento(codAlfEmpStr);
                  }
            }

            // With a pairing code, the one-argument call is used when no email is required and the
            // call with true when it is; the email dialog then collects the email before pairing.
            if ( ! codigoEmp.equals("") && ! emparejarEmail )
                getApp().SetCodigoEmparejamiento(codigoEmp);
            else if ( ! codigoEmp.equals("") && emparejarEmail )
                getApp().SetCodigoEmparejamiento(codigoEmp, true);

            if ( ! codigoEmp.equals("") && emparejarEmail )
                  DialogoEmailEmparejamiento();
            // Without a pairing code the stored IMEI is validated against the server instead.
            if ( codigoEmp.equals("") )
                getApp().wsCl().ImeiValido(true, true);

        } catch(Exception e){
            getApp().Log().LogError("Error ActivityAjustes.ProcesarQrConfig.", e);
        }
    }

    /**
     * Shows PDA_InfoSync sorted by table in four equally wide columns.
     */
    public void MostrarInfoSync() {
        try {
        Intent intent = new Intent(this, ActivityLTabla.class);
        String sql = " SELECT Tabla, NumRegistros, UltimaSync, UltimoError  FROM PDA_InfoSync  ORDER BY Tabla ";
        intent.putExtra("sql", sql);
        intent.putExtra("titulo", "InfoSync");
        intent.putExtra("cols_width", "1;1;1;1");
        startActivity(intent);
        } catch (Exception e){          
          getApp().Log().LogError("Error ActivityAjustes.MostrarInfoSync.", e);
        }
    }  
  
    /**
     * Clearing last_activity means the next start does not restore this screen; both apply and
     * commit run on the same editor.
     */
    private void QuitarLastActivity() {
        try{
          SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
          mPrefsEditor.putString("last_activity", "").apply();
          mPrefsEditor.commit(); 
        } catch(Exception e){
          _app.Log().LogError("Error ActivityAjustes.QuitarLastActivity.", e);
        }    
    }  

  /**
   * Listener for the pre-API-28 confirmation: a positive answer checks for a configured password
   * exactly as the API 28 path does.
   */
  DialogInterface.OnClickListener resultBorrarDatos = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
            
                    if ( ! getApp().passApplication().equals("") || ! getApp().passAppHash().equals("") ){
                        MostrarAppPassword(rqCode_PassBorr);
                    } else {
                        getApp().BorrarDatosTerminal();
                    }
            break;

            case DialogInterface.BUTTON_NEGATIVE:
            
            break;
        }
    }
  };
    
  /**
   * Pre-API-28 confirmation listener for orphan deletion; no password is asked.
   */
  DialogInterface.OnClickListener resultBorrarHuerfanos = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
            
                    getApp().BorrarDatosHuerfanosTerminal();

            break;

            case DialogInterface.BUTTON_NEGATIVE:
            
            break;
        }
    }
  };

    /**
     * Pre-API-28 confirmation listener for clearing the last-sync dates.
     */
    DialogInterface.OnClickListener resultBorrarFechasUltSync = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case DialogInterface.BUTTON_POSITIVE:
                        getApp().BorrarFechasUltimaSincronizacion();

                break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Pre-API-28 confirmation listener for deleting pending services.
     */
    DialogInterface.OnClickListener resultBorrarServcPend = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
          switch(which) {
              case DialogInterface.BUTTON_POSITIVE:

                      getApp().BorrarServiciosPendientesTerminal();

              break;

              case DialogInterface.BUTTON_NEGATIVE:

              break;
          }
      }
    };

  
    private void BorrarDatosTerminal() {
        try{
          // Only shows a confirmation; nothing is deleted until it is accepted.
          ConfirmarBorrarDatos();
        } catch(Exception e){
          _app.Log().LogError("Error ActivityAjustes.BorrarDatosTerminal.", e);
        }
    }
    private void ConfirmarBorrarDatos() {
        try {
          // From API 28 a non-cancellable CustAlertDialog is used; earlier versions use
          // AlertDialog.Builder with the same listener on both buttons, which switches on the
          // button pressed.
          if (android.os.Build.VERSION.SDK_INT >= 28) {
            final CustAlertDialog alertDialog = new CustAlertDialog(ActivityAjustes.this);
            alertDialog.SetMensaje("¿Desea Borrar los Datos del Terminal?");
            alertDialog.setCancelable(false);
            alertDialog.SetListenerAceptar(new Button.OnClickListener(){
                public void onClick(View v) {
                    // With a password configured, deletion waits for RESULT_OK under
                    // rqCode_PassBorr; without one it runs at once.
                    if ( ! getApp().passApplication().equals("") || ! getApp().passAppHash().equals("") ){
                            MostrarAppPassword(rqCode_PassBorr);
                        } else {
                        getApp().BorrarDatosTerminal();
                    }
                }
            });
            alertDialog.show();
          } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea Borrar los Datos del Terminal?").setPositiveButton("Yes", resultBorrarDatos)
                            .setNegativeButton("No", resultBorrarDatos).show();
        }
        } catch (Exception e){          
          getApp().Log().LogError("Error ActivityAjustes.ConfirmarBorrarDatos.", e);
        }
    }  

    //// BORRAR HUERFANOS
    private void BorrarHuerfanosTerminal() {
        try{
          // Confirmation first; deletion happens only in the accept handler.
          ConfirmarBorrarHuerfanos();
        } catch(Exception e){
          _app.Log().LogError("Error ActivityAjustes.BorrarHuerfanosTerminal.", e);
        }
    }
    private void ConfirmarBorrarHuerfanos() {
        try {
          // Same dialog split by API level as for full deletion, without any password step.
          if (android.os.Build.VERSION.SDK_INT >= 28) {
            final CustAlertDialog alertDialog = new CustAlertDialog(ActivityAjustes.this);
            alertDialog.SetMensaje("¿Desea Borrar los Datos Huerfanos del Terminal?");
            alertDialog.setCancelable(false);
            alertDialog.SetListenerAceptar(new Button.OnClickListener(){
                public void onClick(View v) {
                        getApp().BorrarDatosHuerfanosTerminal();
                }
            });
            alertDialog.show();
          } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea Borrar los Datos Huerfanos del Terminal?").setPositiveButton("Yes", resultBorrarHuerfanos)
                            .setNegativeButton("No", resultBorrarHuerfanos).show();
        }
        } catch (Exception e){
          getApp().Log().LogError("Error ActivityAjustes.ConfirmarBorrarHuerfanos.", e);
        }
    }

    private void AsignarServicioHuerfano() {
        List<String> lista = new ArrayList<String>();
        try {
          // Reset first, so a stale id from an earlier run cannot reach the later steps.
          _idTareaHuerfano = 0;
          // servicios huerfanos en Tareas_Ficheros sin servicio en PDA_Tareas
          List<rowTable> rows = _app.dbHelp().ExecuteDataRows(
            " SELECT DISTINCT R.IdTarea FROM PDA_Tareas_Ficheros AS R "
            + " LEFT JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea "
            + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
            + "\tAND T.IdTarea IS NULL " 
            );
            // Orphans are unsent file and answer rows whose IdTarea has no PDA_Tareas row; ids are
            // collected as strings and deduplicated across both queries.
            if (rows != null){
                for(rowTable row : rows){
                String idTar = row.getString(0);
                if ( ! lista.contains(idTar) ) lista.add( idTar );
            }
            }
            rows = _app.dbHelp().ExecuteDataRows(
              " SELECT DISTINCT R.IdTarea FROM PDA_Tareas_Respuestas AS R "
              + " LEFT JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea "
              + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
              + "\tAND T.IdTarea IS NULL " 
              );
              if (rows != null){
                  for(rowTable row : rows){
                  String idTar = row.getString(0);
                  if ( ! lista.contains(idTar) ) lista.add( idTar );
                }
              }
            // With no orphans only a toast is shown and no list opens.
            if ( lista.size() <= 0 ){
                getApp().myToast(getResources().getString(R.string.msg_no_hay_servicios_huerfanos));
                return;
            }
            String listJoin = "";
            for( String idTar : lista ){
                // Builds a query from literals, one SELECT per id joined by UNION, e.g. ids 12 and
                // 15 give " SELECT 12 AS IdTarea , 'Q1' AS Cuestionario  UNION  SELECT 15 AS
                // IdTarea , '' AS Cuestionario ".
                if ( ! listJoin.equals("") ) listJoin = listJoin + " UNION ";
                    listJoin = listJoin + " SELECT " + idTar + " AS IdTarea ";
                // The questionnaire text is looked up through the first answer's
                // CodigoCuestionario; single quotes are doubled so the text stays a valid SQL
                // literal, and an id without answers gets an empty name.
                Integer codCuest = getApp().dbHelp().ExecuteScalar_Int("SELECT CodigoCuestionario FROM PDA_Tareas_Respuestas WHERE IdTarea = " + idTar );
                if ( codCuest != null ){
                    listJoin = listJoin
                        + " , '" + getApp().dbFunc().texto_Cuestionario(codCuest).replace("'", "''") + "' AS Cuestionario ";
                } else {
                    listJoin = listJoin
                        + " , '' AS Cuestionario ";
                }
            }

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", listJoin);
            intent.putExtra("titulo", getResources().getString(R.string.msg_asignar_servicio_huerfano));
            intent.putExtra("cols_width", "1;3");
            // The id column and the questionnaire column get width 1 and 3; the chosen row comes
            // back under rqCode_ServHuerf.
            startActivityForResult(intent, rqCode_ServHuerf);    
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.AsociarServicioHuerfano.", e);
        }
    }

    private void SeleccionarHuerfanoDestino() {
        try {
            // Nothing happens without a selected orphan id.
            if ( _idTareaHuerfano <= 0 ) return;
            String sql = 
                " SELECT TR.rowguid, TR.IdTarea, strftime( '%d/%m', TR.Fecha ) AS Fecha, "
                + " strftime( '%H:%M', TR.HoraIni ) AS HoraIni, strftime( '%H:%M', TR.HoraFin ) AS HoraFin, "
                + "  ST.Descripcion AS Sitio, TS.Descripcion AS TiposServicio ";
            // IdServicio joins Serie, Numero and NumeroServicio with slashes, e.g. "A/120/3".
            sql = sql + "   , ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio ";
            

        sql = sql + " FROM PDA_Tareas AS TR "
                + " LEFT JOIN Sitios AS ST "
                + "   ON TR.IdSitio = ST.CodigoInterno "
                + " LEFT JOIN TiposServicios AS TS "
                + "   ON TR.TipoServicio = TS.CodigoInterno ";
            
            // When the orphan has answers, only services with the same questionnaire are offered;
            // otherwise every PDA_Tareas row is listed.
            Integer codCuest = getApp().dbHelp().ExecuteScalar_Int("SELECT CodigoCuestionario FROM PDA_Tareas_Respuestas WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) );
            if ( codCuest != null ){
                sql = sql + " WHERE TR.CodigoCuestionario = " + codCuest ;
            }
            sql = sql + " ORDER BY TR.IdTarea ";
            
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.msg_huerfano_servicio_destino));                
            // Eight widths for eight columns; width 0 hides the rowguid column, which is the value
            // returned under rqCode_ServHuerfDest.
            intent.putExtra("cols_width", "0;0.6;0.7;0.7;0.7;1.9;1.9;1.2");
            startActivityForResult(intent, rqCode_ServHuerfDest);    
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.SeleccionarHuerfanoDestino.", e);
        }
    }

    /* Reasignar servicio todas las respuestas con IdTarea huerfano a servicio correcto
    * */
    private void AsignarHuerfanoDestino(String rowGuid) {
        try {
            // Needs both the stored orphan id and a non-empty rowguid.
            if ( _idTareaHuerfano <= 0 ) return;
            if ( rowGuid == null ) return;
            if ( rowGuid.equals("") ) return;            
            // The seven child tables get the destination rowguid in RowIdSvc, one statement each;
            // their IdTarea is left as it was, and a failure part way through leaves earlier
            // tables already updated.
            String sql = " UPDATE PDA_Tareas_Ficheros SET RowIdSvc = '" + rowGuid + "' WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) ;
            getApp().dbHelp().ExecuteNonQuery(sql);
            sql = " UPDATE PDA_Tareas_Respuestas SET RowIdSvc = '" + rowGuid + "' WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) ;
            getApp().dbHelp().ExecuteNonQuery(sql);
            sql = " UPDATE PDA_Tareas_Incidencias SET RowIdSvc = '" + rowGuid + "' WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) ;
            getApp().dbHelp().ExecuteNonQuery(sql);
            sql = " UPDATE PDA_Tareas_Productos SET RowIdSvc = '" + rowGuid + "' WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) ;
            getApp().dbHelp().ExecuteNonQuery(sql);
            sql = " UPDATE PDA_Tareas_GpsEstados SET RowIdSvc = '" + rowGuid + "' WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) ;
            getApp().dbHelp().ExecuteNonQuery(sql);
            sql = " UPDATE PDA_Tareas_Recursos SET RowIdSvc = '" + rowGuid + "' WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) ;
            getApp().dbHelp().ExecuteNonQuery(sql);
            sql = " UPDATE PDA_Tareas_CodigosAdicionales SET RowIdSvc = '" + rowGuid + "' WHERE IdTarea = " + String.valueOf(_idTareaHuerfano) ;
            getApp().dbHelp().ExecuteNonQuery(sql);

            getApp().myToast(getResources().getString(R.string.msg_servicio_huerfano_asignado));
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.AsignarHuerfanoDestino.", e, true);
        }
    }

    public void MostrarInfoTransPend() {
        // Reused for each count; a null result means the query gave nothing, and that table's row
        // is then left out.
        Integer pendientes = 0;
        Integer huerfanos = 0;
        try {
        String sql = "";
        // Each block appends one row (Tabla, Pendiente, Huerfanos) with UNION ALL, adding the
        // separator only once the query is not empty; zero counts are shown too.
        pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if ( pendientes != null && pendientes >= 0 ){
                sql = "SELECT 'PDA_Tareas' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) AND EnEspera = 1 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
            sql = sql + "SELECT 'PDA_Tareas (Pausa)' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
          
            // Counts already-sent tasks still marked EnEspera, labelled "PDA_Tareas (Pausa1)".
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas  WHERE ( Traspasado = 1 ) AND EnEspera = 1 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas (Pausa1)' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            //  Ficheros pendientes, huerfanos y ficheros inexistentes
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Ficheros  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            // For files, orphans are unsent rows with no matching PDA_Tareas task.
            if ( pendientes != null && pendientes >= 0){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_Tareas_Ficheros AS R "
                + " LEFT JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND T.IdTarea IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_Ficheros' AS Tabla, " + pendientes + " AS Pendiente, " + String.valueOf(huerfanos) + " AS Huerfanos ";
                
                // Check fichero existente
                List<rowTable> rows = _app.dbHelp().ExecuteDataRows(" SELECT RutaFichero FROM PDA_Tareas_Ficheros  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) AND RutaFichero <> '' ");
                // Unsent rows whose RutaFichero no longer exists on disk are counted; that extra
                // row is added only when the count is above 0, and the separator is safe because
                // the file row was just appended.
                int num = 0;
                if (rows != null) {
                    for(rowTable row : rows){
                    String nombreFichero = row.getString("RutaFichero");
                    File fichero = new File(nombreFichero);
                    if (!fichero.exists()){
                        num = num + 1;
                    }
                }
                }
                if ( num > 0 ){
                    sql = sql + " UNION ALL ";
                    sql = sql + " SELECT 'Ficheros_Inexistentes' AS Tabla, " + String.valueOf(num) + " AS Pendiente, 0 AS Huerfanos ";
                }
            }
      
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Incidencias  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_Incidencias' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
      
            //  Respuestas pendientes y huerfanas
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Respuestas  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_Tareas_Respuestas AS R "
                + " LEFT JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND T.IdTarea IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_Respuestas' AS Tabla, " + pendientes + " AS Pendiente, " + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            //  CodAdicionales pendientes y huerfanos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_CodigosAdicionales  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_Tareas_CodigosAdicionales AS R "
                + " LEFT JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND T.IdTarea IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_CodigosAdicionales' AS Tabla, " + pendientes + " AS Pendiente, " + String.valueOf(huerfanos) + " AS Huerfanos ";
            }

            /// SITIOS_CODIGOS
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Codigos  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Sitios_Codigos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // Fichajeempleados
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_FichajeEmpleado' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // Fichajeempleados_Respuestas
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado_Respuestas  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                // A clock-in answer also counts as orphan when its parent row has NumeroLinea
                // zero, negative or NULL, not only when the parent is missing.
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_FichajeEmpleado_Respuestas AS R "
                + " LEFT JOIN PDA_FichajeEmpleado AS T ON T.IdFichaje = R.IdFichaje "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND ( T.IdFichaje IS NULL OR T.NumeroLinea <= 0 OR T.NumeroLinea IS NULL )" 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_FichajeEmpleado_Respuestas' AS Tabla, " + pendientes + " AS Pendiente, " + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            // Fichajeempleados_Ficheros
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado_Ficheros  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_FichajeEmpleado_Ficheros' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // PDA_TraspasosActivos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_TraspasosActivos  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_TraspasosActivos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            //  PDA_TraspasosActivos_Lineas pendientes y huerfanas
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_TraspasosActivos_Lineas  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                // Transfer lines are orphans when their IdTraspaso has no header in
                // PDA_TraspasosActivos.
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_TraspasosActivos_Lineas AS R "
                + " LEFT JOIN PDA_TraspasosActivos AS T ON T.IdTraspaso = R.IdTraspaso "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND T.IdTraspaso IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_TraspasosActivos_Lineas' AS Tabla, " + pendientes + " AS Pendiente, " + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
      
            // PDA_Tareas_Productos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Productos  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_Productos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_PartesTrabajo
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_PartesTrabajo' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_PartesTrabajo_Servicios
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_PartesTrabajo_Servicios' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_PartesTrabajo_Servicios_Respuestas
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios_Respuestas  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_PartesTrabajo_Servicios_Respuestas' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_PartesTrabajo_Inasistencias
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Inasistencias  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_PartesTrabajo_Inasistencias' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // Sitios
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios  WHERE RegModif = 1 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Sitios' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_Tareas_Recursos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Recursos  WHERE Traspasado = 0 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_Recursos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // EmpleadosExternos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM EmpleadosExternos  WHERE RegModif = 1 ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'EmpleadosExternos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // PDA_AsignarServicios
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsignarServicios  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_AsignarServicios' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_AsignarEmpleadoServicios
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsignarEmpleadoServicios  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_AsignarEmpleadoServicios' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // Empleados_Huellas
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Empleados_Huellas  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Empleados_Huellas' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_Incidencias_Cerradas
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Incidencias_Cerradas  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Incidencias_Cerradas' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // PDA_Tareas_DatosIncompletos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_DatosIncompletos "
                    + " WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Incomplete-data tables count only rows already marked DatosCompletos = 1 and not yet
            // sent.
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_DatosIncompletos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // PDA_Revision_Fichajes
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Revision_Fichajes  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Revision_Fichajes' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_Revision_Fichajes_Respuestas
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Revision_Fichajes_Respuestas  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Revision_Fichajes_Respuestas' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // Pda_Partes_Servicios
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Pda_Partes_Servicios' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // Pda_Partes_Servicios_Ficheros    
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_Ficheros  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM Pda_Partes_Servicios_Ficheros AS R "
                + " LEFT JOIN Pda_Partes_Servicios AS T ON T.IdParteServicio = R.IdParteServicio "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND T.IdParteServicio IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Pda_Partes_Servicios_Ficheros' AS Tabla, " + pendientes + " AS Pendiente, " + String.valueOf(huerfanos) + " AS Huerfanos ";
                
                // Check fichero existente
                List<rowTable> rows = _app.dbHelp().ExecuteDataRows(" SELECT RutaFichero FROM Pda_Partes_Servicios_Ficheros  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) AND RutaFichero <> '' ");
                int num = 0;
                if (rows != null) {
                    for(rowTable row : rows){
                    String nombreFichero = row.getString("RutaFichero");
                    File fichero = new File(nombreFichero);
                    if (!fichero.exists()){
                        num = num + 1;
                    }
                }
                }
                if ( num > 0 ){
                    sql = sql + " UNION ALL ";
                    sql = sql + " SELECT 'Pda_Partes_Servicios_Ficheros_Inexistentes' AS Tabla, " + String.valueOf(num) + " AS Pendiente, 0 AS Huerfanos ";
                }
            }
            // Pda_Partes_Servicios_Incidencias    
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_Incidencias  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM Pda_Partes_Servicios_Incidencias AS R "
                + " LEFT JOIN Pda_Partes_Servicios AS PS ON PS.IdParteServicio = R.IdParteServicio "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND PS.IdParteServicio IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Pda_Partes_Servicios_Incidencias' AS Tabla, " + pendientes + " AS Pendiente," + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            // Pda_Partes_Servicios_Productos   
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_Productos  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM Pda_Partes_Servicios_Productos AS R "
                + " LEFT JOIN Pda_Partes_Servicios AS PS ON PS.IdParteServicio = R.IdParteServicio "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND PS.IdParteServicio IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Pda_Partes_Servicios_Productos' AS Tabla, " + pendientes + " AS Pendiente," + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            // Pda_Partes_Servicios_Pausas   
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_Pausas  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM Pda_Partes_Servicios_Pausas AS R "
                + " LEFT JOIN Pda_Partes_Servicios AS PS ON PS.IdParteServicio = R.IdParteServicio "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND PS.IdParteServicio IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Pda_Partes_Servicios_Pausas' AS Tabla, " + pendientes + " AS Pendiente," + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            // Pda_Partes_Servicios_DatosIncompletos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_DatosIncompletos "
                    + " WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Pda_Partes_Servicios_DatosIncompletos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // Pda_Partes_Servicios_Productos_LotesNumerosSerie   
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie AS R "
                + " LEFT JOIN Pda_Partes_Servicios_Productos AS T ON T.IdParteServicio = R.IdParteServicio AND T.NumLinea = R.NumLinea "
                + " LEFT JOIN Pda_Partes_Servicios AS PS ON PS.IdParteServicio = R.IdParteServicio "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND ( T.IdParteServicio IS NULL OR PS.IdParteServicio IS NULL ) " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Pda_Partes_Servicios_Productos_LotesNumerosSerie' AS Tabla, " + pendientes + " AS Pendiente," + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            //  TraspasosAlmacen Traspaso_PartesServicios Traspaso_Movimientos 
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspasos  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Almacen_Traspasos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_PartesServicios  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_Almacen_Traspaso_PartesServicios AS R "
                + " LEFT JOIN PDA_Almacen_Traspasos AS PS ON PS.Id = R.Id "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND PS.Id IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Almacen_Traspaso_PartesServicios' AS Tabla, " + pendientes + " AS Pendiente," + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos AS R "
                + " LEFT JOIN PDA_Almacen_Traspasos AS PS ON PS.Id = R.Id "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND PS.Id IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Almacen_Traspaso_Movimientos' AS Tabla, " + pendientes + " AS Pendiente," + String.valueOf(huerfanos) + " AS Huerfanos ";
                }
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                " SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie AS R "
                + " LEFT JOIN PDA_Almacen_Traspaso_Movimientos AS PS ON PS.Id = R.IdInternoTraspaso AND PS.NumeroLineaMov = R.NumeroLineaMov "
                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                + "\tAND PS.Id IS NULL " 
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie' AS Tabla, " + pendientes + "" +
                        " AS Pendiente," + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_DatosIncompletos "
                    + " WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Almacen_Traspaso_DatosIncompletos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_LOG_Servicios
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_LOG_Servicios ");
            // PDA_LOG_Servicios and PDA_PosicionesGps are counted whole, with no sent flag.
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_LOG_Servicios' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // PDA_Tareas_CambioEstado
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_CambioEstado WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_CambioEstado' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }
            // Registro_BeaconsBluetooth
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Registro_BeaconsBluetooth WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Registro_BeaconsBluetooth' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // Sitios_Contactos
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Contactos WHERE ( RegModif > 0 ) ");
            if ( pendientes != null && pendientes >= 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'Sitios_Contactos' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // PDA_Tareas_GpsEstados
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_GpsEstados WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if ( pendientes != null && pendientes >= 0 ){
                huerfanos = _app.dbHelp().ExecuteScalar_Int(
                        " SELECT COUNT(*) FROM PDA_Tareas_GpsEstados AS R "
                                + " LEFT JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea "
                                + " WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) "
                                + "\tAND T.IdTarea IS NULL "
                );
                if ( huerfanos == null ) huerfanos = 0;
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_Tareas_GpsEstados' AS Tabla, " + pendientes + " AS Pendiente, " + String.valueOf(huerfanos) + " AS Huerfanos ";
            }
            // PDA_PosicionesGps
            pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PosicionesGps ");
            // Unlike the other tables, GPS positions are listed only when there is at least one
            // row.
            if ( pendientes != null && pendientes > 0 ){
                if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                sql = sql + "SELECT 'PDA_PosicionesGps' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
            }

            // These two rows are added only when their feature parameter is on.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AddFicherosEmpleado)){
                // Empleados_Ficheros
                pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Empleados_Ficheros WHERE NumeroFichero < 0 ");
                if ( pendientes != null && pendientes >= 0 ){
                    if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                    sql = sql + "SELECT 'Empleados_Ficheros' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
                }
            }

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Asociar_TagNfc_Empleados)){
                // PDA_AsociarTag_Empleados
                pendientes = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsociarTag_Empleados ");
                if ( pendientes != null && pendientes >= 0 ){
                    if ( ! sql.equals("") ) sql = sql + " UNION ALL ";
                    sql = sql + "SELECT 'PDA_AsociarTag_Empleados' AS Tabla, " + pendientes + " AS Pendiente, 0 AS Huerfanos ";
                }
            }

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", "Info. Trans. Pend.");
            // Three columns: table name, pending count, orphan count.
            intent.putExtra("cols_width", "2.1;0.8;0.8");
            startActivity(intent);

        } catch (Exception e){
            getApp().Log().LogError("Error ActivityAjustes.MostrarInfoTransPend.", e);
        }

    }
 
    private boolean verifyInstallerId(Context context) {
        // Declaramos y rellenamos la lista blanca de ID de Package.
        List<String> validInstallers = new ArrayList<>();
        // getInstallerPackageName returns null for apps not installed through an installer, which
        // makes the result false.
        validInstallers.add("com.android.vending");
        validInstallers.add("com.google.android.feedback");
        // Guardamos el ID de package del programa instalador.
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Si el instalador está en la lista blanca, devolvemos true.
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * Overrides only onDoubleTap, so the detector reports true for double taps alone; every other
     * gesture keeps the base listener's false.
     */
    private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDoubleTap(MotionEvent event) {
        // double-tap event is now handled
                return true;
      }
    }
    
    private void ComprobarAbrirAjustes() {        
        try {
            // Without a pending IMEI double tap the logo click does nothing.
            if ( _tClickLbImei <= 0 ) return;
            long tDif = SystemClock.elapsedRealtime() - _tClickLbImei;            
            // Example: double tap at 10800 ms and logo click at 11500 ms gives 700, so the check
            // goes on; a click at 12400 ms gives 1600, so the stamp is reset and the sequence must
            // start again.
            if ( tDif >= 1501  ){
        _tClickLbImei = -1;
              return;
            }
            // With a password configured, admin mode waits for the password result; without one it
            // is enabled at once along with the scan button.
            if ( ! getApp().passApplication().equals("") || ! getApp().passAppHash().equals("") ){
                _checkAdmin = true;
                MostrarAppPassword();
            } else {
                _modoAdmin = true;
                MostrarBotonQr();
                MostrarConfiguracion();
            }
        } catch (Exception e){
          getApp().Log().LogError("Error ActivityAjustes.ComprobarAbrirAjustes.", e);
        }
    }

    private void ModifyHeight(Button bt, Double factor){
        try {
            // Only a factor above 0 and other than 1 changes anything; a missing button is
            // ignored.
            if ( bt == null || factor <= 0 || factor == 1 ) return;
            ViewGroup.LayoutParams lp = bt.getLayoutParams();
            int nueva_h = lp.height;
            // Only fixed pixel heights are scaled: MATCH_PARENT and WRAP_CONTENT are negative and
            // 0 usually means weight-based, so those are left alone. Example: 60 px × 1.5 = 90 px.
            if ( nueva_h <= 0 ) return;
            nueva_h = (int) (nueva_h * factor );
            if ( nueva_h <= 0 ) return;
            lp.height = nueva_h;
            bt.setLayoutParams(lp);
        } catch (Exception e){
          _app.Log().LogError("Error ActivityAjustes.ModifyHeight.", e);
        }
    }
  
    /**
     * Same scaling as the Button overload, applied to row layouts.
     */
    private void ModifyHeight(LinearLayout ly, Double factor){
        try {
            if ( ly == null || factor <= 0 || factor == 1 ) return;
            ViewGroup.LayoutParams lp = ly.getLayoutParams();
            int nueva_h = lp.height;
            if ( nueva_h <= 0 ) return;
            nueva_h = (int) (nueva_h * factor );
            if ( nueva_h <= 0 ) return;
            lp.height = nueva_h;
            ly.setLayoutParams(lp);
    } catch (Exception e){
          _app.Log().LogError("Error ActivityAjustes.ModifyHeight.", e);
        }    }

    private boolean CargarLogoApp(String imgLogoCab){        
        boolean resul = false;
        try {
            // A null or empty parameter returns false so the caller falls back to the named logo.
            if ( imgLogoCab == null ) return resul;
            if ( imgLogoCab.length() <= 0 ) return resul;
            ImageView imgLogo = (ImageView)getWindow().findViewById(R.id.imgLogo);
            if ( imgLogo == null ) return resul;
            // The parameter holds Base64 image data, decoded through the application object.
            byte[] imgLogoByte = getApp().DecodeBase64(imgLogoCab);
            // decodeByteArray returns null for data it cannot read; the getWidth call below then
            // throws, which is caught, and false is returned so the fallback runs.
            Bitmap image = BitmapFactory.decodeByteArray(imgLogoByte, 0, imgLogoByte.length);
            DisplayMetrics displayMetrics = new DisplayMetrics(); 
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
            int anchoTablet = displayMetrics.widthPixels;
            int anchoImg =  image.getWidth();
            imgLogo.setImageBitmap(image);
            // true only after the bitmap has been set on the logo view.
            resul = true;
        } catch (Exception e){          
          _app.Log().LogError("Error ActivityAjustes.CargarLogoApp.", e);
        }
        return resul;
    }

    private void MostrarLogHuellas() {
        try {
            Intent intent = new Intent(this, ActivityLTabla.class);
            // Latest 1000 fingerprint log entries, newest first; the IdLog column has width 0 and
            // is hidden.
            String sql = " SELECT L.IdLog, L.Fecha, "
            + " strftime( '%H:%M:%S', L.Hora ) AS Hora, "
            + " L.NumError, L.Mensaje, L.Calidad, L.CodEmpleado "
            + " FROM PDA_LogHuellas AS L "
            + " ORDER BY L.IdLog DESC LIMIT 1000 ";
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", "PDA_LogHuellas");                
            intent.putExtra("cols_width", "0;1;0.9;0.9;2.2;0.9;1");
            startActivity(intent);    
        } catch (Exception e){
            getApp().Log().LogError("Error ActivityAjustes.MostrarLogHuellas.", e);
        }
    }

    private void MostrarDescargarSitios() {
        try {
            // Checked again here so the screen cannot open while manual site download is off.
            if ( ! getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DescargaSitiosManual)) return;
            Intent intAjus = new Intent(this, ActivityDescargarSitios.class);
            startActivity(intAjus);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.MostrarDescargarSitios.", e);
        }
    }

    ///// Leer código QR
    private void LeerCodigoBarras() {
        try {
            // ZXing scan on camera 0 with a localised prompt; the result returns through
            // onActivityResult under IntentIntegrator.REQUEST_CODE.
            IntentIntegrator lectRefFact = new IntentIntegrator(this);
            lectRefFact.setPrompt(getResources().getString(R.string.lb_leer_codbarras));
            lectRefFact.setCameraId(0);
            lectRefFact.initiateScan();
        } catch (Exception e) {
            if ( _app != null ) {
                _app.Log().LogError("Error ActivityAjustes.LeerCodigoBarras.", e);
            }
        }
    }

    private void DialogoEmailEmparejamiento() {
        // false: the dialog pairs with the stored pairing code and does not ask for a new one.
        DialogoEmailEmparejamiento(false);
    }
    /**
     * Builds a vertical form in code: the pairing-code field appears only when changing pairing,
     * followed by email, numeric employee code and alphanumeric employee code.
     */
    private void DialogoEmailEmparejamiento(final boolean cambCodEmparj) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Emparejamiento" );

            final LinearLayout lay = new LinearLayout(this);
            lay.setOrientation(LinearLayout.VERTICAL);

            final EditText txtCodEmpj = new EditText(this);
            if ( cambCodEmparj ){
                TextView lbCodEmpj = new TextView(this);
                lbCodEmpj.setText(getResources().getString(R.string.lb_codigo_emparejamiento));
                lbCodEmpj.setTextColor(getResources().getColor(R.color.light_grey));
                lay.addView(lbCodEmpj);
                txtCodEmpj.setHint(getResources().getString(R.string.lb_codigo_emparejamiento));
                lay.addView(txtCodEmpj);
            }

            TextView lb1 = new TextView(this);
            lb1.setText(getResources().getString(R.string.lb_email));
            lb1.setTextColor(getResources().getColor(R.color.light_grey));
            lay.addView(lb1);
      
            final EditText txtEmail = new EditText(this);
            txtEmail.setHint(getResources().getString(R.string.lb_email));
            txtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            lay.addView(txtEmail);
              
            TextView lb2 = new TextView(this);
            lb2.setText(getResources().getString(R.string.lb_codigo_empleado));
            lb2.setTextColor(getResources().getColor(R.color.light_grey));
            lay.addView(lb2);
      
            final EditText txtCodEmpl = new EditText(this);
            txtCodEmpl.setHint(getResources().getString(R.string.lb_codigo_empleado));
            txtCodEmpl.setInputType(InputType.TYPE_CLASS_NUMBER);
            // When not changing pairing, the employee code is prefilled from the stored value; the
            // alphanumeric code is prefilled in both modes.
            if ( ! cambCodEmparj ) txtCodEmpl.setText(String.valueOf(_app.CodEmpldEmparejamiento()) );
            lay.addView(txtCodEmpl);

            TextView lb3 = new TextView(this);
            lb3.setText(getResources().getString(R.string.lb_codigo_alfanumerico_empleado));
            lb3.setTextColor(getResources().getColor(R.color.light_grey));
            lay.addView(lb3);

            final EditText txtCodAlfEmpl = new EditText(this);
            txtCodAlfEmpl.setHint(getResources().getString(R.string.lb_codigo_alfanumerico_empleado));
            txtCodAlfEmpl.setInputType(InputType.TYPE_CLASS_TEXT);
            String cod = _app.CodAlfEmpldEmparejamiento();
            txtCodAlfEmpl.setText(cod);
            lay.addView(txtCodAlfEmpl);
            
            builder.setView(lay);

              
      // Set up the buttons
            // Evita que EL DIALOGBOX se cierre  al presionar botones
            builder.setPositiveButton("Ok", null);
            
            // The OK button is created with no listener; the real one is attached in onShow below,
            // so a failed check leaves the dialog open instead of closing it.
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final AlertDialog mAlertDialog = builder.create();

            // getButton returns the button only once the dialog is shown, which is why the
            // listener is replaced here rather than before show.
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View view) {
                      // In change mode an empty pairing code leaves the dialog open with no
                      // message.
                      if (txtCodEmpj != null && cambCodEmparj){
                       if (txtCodEmpj.getText().toString().equals("")){
                         return;   /// el código de emparejamiento es obligatorio
                        }
                      } else if ( cambCodEmparj && txtCodEmpj == null ){
                        return;
                    }
                        String email = txtEmail.getText().toString();
                      // The email is required when pairing directly, and in change mode only if
                      // Term_EmparejarEMailOblig is set.
                      if ( ! cambCodEmparj || getApp().dbFunc().ValorBooleanoParametro("Term_EmparejarEMailOblig") ) {
                        if ( email.equals("") ){
                            _app.myToast(R.string.msg_email_incorrecto);
                            return;   /// introducir obligatoriamente un email del representante del cliente
                        }
                        if ( email.indexOf("@") <= 0 || email.lastIndexOf(".") <= email.indexOf("@") ){
                              _app.myToast(R.string.msg_email_incorrecto);
                              return;   /// introducir obligatoriamente un email del representante del cliente
                            }
                        }
                        int codEmpl = 0;
                        if (txtCodEmpl != null){
                        String codEmpl_str = txtCodEmpl.getText().toString();
                        // An empty code stays 0; non-numeric text returns silently and the dialog
                        // stays open.
                        if ( ! codEmpl_str.equals("") )
                            try { codEmpl = Integer.parseInt(codEmpl_str); } catch (NumberFormatException e) { return; }
                        }
                        String codAlfEmpl = "";
                        if ( txtCodAlfEmpl != null) codAlfEmpl = txtCodAlfEmpl.getText().toString();

                        // Direct pairing saves the three values and calls EmparejarImei with the
                        // stored pairing code; change mode closes this dialog and hands everything
                        // to the progress dialog flow.
                        if ( ! cambCodEmparj ){
                            /// email correcto
                        _app.SetEmailEmparejamiento(email);
                        _app.SetCodEmpldEmparejamiento(codEmpl);
                        _app.SetCodAlfEmpldEmparejamiento(codAlfEmpl);

                            _app.wsCl().EmparejarImei(_app.CodigoEmparejamiento(), email, codEmpl, codAlfEmpl);
                        mAlertDialog.cancel();
                        } else {
                            String codEmparj = txtCodEmpj.getText().toString();
                            mAlertDialog.cancel();
                            MostrarDialogoCambiarEmparjeamiento(codEmparj, email, codEmpl, codAlfEmpl);
                          }
                    }
                    });
                }
               });

            mAlertDialog.show();
        } catch (Exception e) {
            if ( _app != null ) {
                _app.Log().LogError("Error ActivityAjustes.DialogoEmailEmparejamiento.", e);
            }
        }
    }

    private void AbrirAppSoporte() {
        try {
            // Only the package resolved in onCreate is used.
            if ( _appSoporte.equals("") ) return;
            if (getApp().isAppInstalled(_appSoporte)){
                // If the app is installed, its launcher intent starts with CLEAR_TOP and
                // SINGLE_TOP; otherwise its store listing opens in a new task.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(_appSoporte);
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(LaunchIntent);
                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _appSoporte ));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e){
            if ( _app != null ) {
                _app.Log().LogError("Error ActivityAjustes.AbrirAppSoporte.", e);
            }
        }
    }

    private void MostrarBotonQr(){
        try {
            // Shows the scan button even when a web-service URL is already configured; called only
            // on the admin paths.
            Button btQrConfig = (Button) findViewById(R.id.btQrConfig);
            if (btQrConfig != null) {
                btQrConfig.setVisibility(View.VISIBLE);
            }
      } catch (Exception e){
            if ( _app != null ) {
                _app.Log().LogError("Error ActivityAjustes.MostrarBotonQr.", e);
            }
        }
       }
    
    private void BorrarDatosFechasUltSync() {
        try{
          // Confirmation first; the dates are cleared in its accept handler.
          ConfirmarBorrarDatosFechasUltSync();
        } catch(Exception e){
            _app.Log().LogError("Error ActivityAjustes.BorrarDatosFechasUltSync.", e);
        }
    }
  
    private void ConfirmarBorrarDatosFechasUltSync() {
        try {
            // Same API-level split as the other confirmations, with no password step.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                final CustAlertDialog alertDialog = new CustAlertDialog(ActivityAjustes.this);
                alertDialog.SetMensaje("¿Desea Borrar los Fechas de Última Sincronización?");
                alertDialog.setCancelable(false);
                alertDialog.SetListenerAceptar(new Button.OnClickListener(){
                    public void onClick(View v) {
                        getApp().BorrarFechasUltimaSincronizacion();
                    }
                });
                alertDialog.show();
          } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Desea Borrar los Fechas de Última Sincronización??").setPositiveButton("Yes", resultBorrarFechasUltSync)
                                .setNegativeButton("No", resultBorrarFechasUltSync)
                                .show();
            }
        } catch (Exception e){          
          getApp().Log().LogError("Error ActivityAjustes.ConfirmarBorrarDatosFechasUltSync.", e);
        }
    }
  
    private void BorrarServcPendTerminal() {
        try{
            // Confirmation only; deletion runs from the accept handler.
            ConfirmarBorrarServcPend();
        } catch(Exception e){
            _app.Log().LogError("Error BorrarServcPendTerminal.BorrarHuerfanosTerminal.", e);
        }
    }
    private void ConfirmarBorrarServcPend() {
        try {
            // API 28 and later use the custom dialog; older versions use the shared listener
            // resultBorrarServcPend.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                final CustAlertDialog alertDialog = new CustAlertDialog(ActivityAjustes.this);
                alertDialog.SetMensaje("¿Desea Borrar los Servicios Pendientes del Terminal?");
                alertDialog.setCancelable(false);
                alertDialog.SetListenerAceptar(new Button.OnClickListener(){
                    public void onClick(View v) {
                        getApp().BorrarServiciosPendientesTerminal();
                    }
                });
                alertDialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Desea Borrar los Servicios Pendientes del Terminal?").setPositiveButton("Yes", resultBorrarServcPend)
                    .setNegativeButton("No", resultBorrarServcPend).show();
            }
        } catch (Exception e){
            getApp().Log().LogError("Error ActivityAjustes.ConfirmarBorrarServcPend.", e);
        }
    }

    private void Test_BroadcastReceiver() {
        try{
            // Sends an app-wide broadcast with the current pending-record count in the
            // "pendientes" extra.
            Intent intentpendiente = new Intent("syrador.ad.cleantec.update_ws_pendientes");
            intentpendiente.putExtra("pendientes",  _app.envWs().RegistrosPendientes());
            getApp().sendBroadcast(intentpendiente);
        } catch(Exception e){
            getApp().Log().LogError("Error ActivityAjustes.ConfirmarBorrarServcPend.", e);
        }
    }

    ///// ##PASSWORD_OCULTO
    private void PedirPassOpcionesOcultas(){
        try {
            // A new dialog is built on every double tap on the title label and kept in
            // _diagPassOcult for ValidarPassAjustes.
            _diagPassOcult = new Dialog(this);
            Rect offsets = new Rect();  
            getWindow().getDecorView().getWindowVisibleDisplayFrame(offsets);    

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vw;
            // Ordinary devices use dialog_pass_config; both tablet kinds use dialog_pass_keyboard.
            if ( ! getApp().EsTabletHuellas() && ! getApp().EsTabletZk() ){
                vw = inflater.inflate( R.layout.dialog_pass_config, null );
            } else {
                vw = inflater.inflate( R.layout.dialog_pass_keyboard, null  );
            }

            // 96% of the visible display width, e.g. 1000 px gives 960 px.
            int width = (int) (offsets.width() * .96f); // part of screen width
            vw.setMinimumWidth( width );

            _diagPassOcult.setContentView( vw );
            // The window is not focusable while it is shown; together with copying the activity's
            // system UI visibility and clearing the flag after show, this keeps the activity's
            // system bar state when the dialog appears.
            _diagPassOcult.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);  
            _diagPassOcult.setTitle("Contraseña Ajustes");

            TextView titulo = (TextView) _diagPassOcult.findViewById(R.id.lbTitulo);
            if ( titulo != null ) titulo.setText("Contraseña Ajustes");                 
            
            FrameLayout vistaTeclado = (FrameLayout) _diagPassOcult.findViewById(R.id.vistaTeclado);
            // Only layouts that contain vistaTeclado get the inflated on-screen keyboard, handed
            // to HelperButtonKeyboard with the password field.
            if ( vistaTeclado != null ) {
                LinearLayout clrTec = (LinearLayout)inflater.inflate(R.layout.buttons_keyboard, vistaTeclado, false);
                vistaTeclado.addView(clrTec);
                EditText txt = (EditText) _diagPassOcult.findViewById(R.id.txtPassword);
                new HelperButtonKeyboard( _app, vistaTeclado, txt, clrTec, false );
            }
            ImageButton btAceptar = (ImageButton) _diagPassOcult.findViewById(R.id.btAceptar);
            if ( btAceptar != null ) {
                if ( getApp().EsTabletHuellas() || getApp().EsTabletZk() ){
                    // On both tablet kinds the accept and cancel buttons are made twice as tall,
                    // if their heights are fixed.
                    ModifyHeight(btAceptar, 2. );
            }
              btAceptar.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                  ValidarPassAjustes();
              }
          });
      }

            ImageButton btCancelar = (ImageButton) _diagPassOcult.findViewById(R.id.btCancelar);
            if ( btCancelar != null ) {
                if ( getApp().EsTabletHuellas() || getApp().EsTabletZk() )
                    ModifyHeight(btCancelar, 2. );
                btCancelar.setOnClickListener(new View.OnClickListener(){
                    @Override
                       public void onClick(View v) {
                            // Dismissing and nulling the field lets a later double tap build a
                            // fresh dialog.
                            if ( _diagPassOcult != null ){
                        _diagPassOcult.dismiss();
                        _diagPassOcult = null;
                          }
            }
                      });
              }
            _diagPassOcult.show();

            // Copies the activity's system UI flags onto the dialog's decor view before the window
            // becomes focusable again.
            _diagPassOcult.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            _diagPassOcult.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);     
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.PedirPassOpcionesOcultas.", e);
        }
     }
   
    private void  ModifyHeight(ImageButton bt, Double factor){
          try {
            // Same scaling rule as the other two overloads, here for the dialog's image buttons.
            if ( bt == null || factor <= 0 || factor == 1 ) return;
            ViewGroup.LayoutParams lp = bt.getLayoutParams();
            int nueva_h = lp.height;
            if ( nueva_h <= 0 ) return;
            nueva_h = (int) (nueva_h * factor );
            if ( nueva_h <= 0 ) return;
            lp.height = nueva_h;
            bt.setLayoutParams(lp);
            } catch (Exception e){
            _app.Log().LogError("Error ActivityAjustes.ModifyHeight.", e);
          }
    }
   
    private void ValidarPassAjustes() {
        try {
            // Does nothing once the dialog has been dismissed.
            if ( _diagPassOcult == null ) return;
            EditText txtPass = (EditText) _diagPassOcult.findViewById(R.id.txtPassword);
            if (txtPass == null) return;

            String pass = "";
            if ( txtPass != null ) {
              // A String stored in the field's tag takes priority over its visible text, which is
              // trimmed.
              if ( txtPass.getTag() != null ) {
                  pass = (String) txtPass.getTag();
              } else {
                  pass = txtPass.getText().toString().trim();
              }
            }
            // An empty entry fails without building the expected value.
            boolean passOk = ! pass.equals("");
            if ( passOk ){
                // The expected password is the last 3 IMEI characters, then day of month and
                // month, both unpadded, then the first 3 IMEI characters. An IMEI shorter than 3
                // characters makes substring throw, and the error is logged.
                final Calendar c = Calendar.getInstance();
                String imeiPass = "";
                String imeiTerminal = _app.ImeiTerminal();
                // últimos 3 dígitos del IMEI
                imeiPass = imeiTerminal.substring(imeiTerminal.length() - 3) ;
                // día del mes
                imeiPass = imeiPass + String.valueOf(c.get(Calendar.DATE));
                // mes
                imeiPass = imeiPass + String.valueOf((c.get(Calendar.MONTH)+1));
                // primeros 3 digitos del IMEI
                imeiPass = imeiPass + imeiTerminal.substring(0, 3) ;
                // Example: IMEI "123456789012345" on 5 March gives "345" + "5" + "3" + "123" =
                // "34553123".
                passOk = imeiPass.equals(pass);
            }
            // Success reveals row lyFila8b and the SQL button, then closes the dialog; these stay
            // visible until the activity is recreated.
            if (passOk){
          LinearLayout ly = (LinearLayout)findViewById(R.id.lyFila8b);
          if ( ly != null ) ly.setVisibility(View.VISIBLE);
          
            final Button btSqlQuery = (Button) findViewById(R.id.btSqlQuery);
            if (btSqlQuery != null) {
              
              btSqlQuery.setVisibility(View.VISIBLE);
            }
          
            if ( _diagPassOcult != null ){
                _diagPassOcult.dismiss();
                _diagPassOcult = null;
            }
            } else {
              // On failure the dialog stays open with an error message and the entered text
              // selected for retyping.
              if ( _diagPassOcult != null ){
                  TextView lb = (TextView)_diagPassOcult.findViewById( R.id.lbMensajes );
                     if ( lb != null ){
            lb.setText( getResources().getString( R.string.lb_contraseña_incorrecta ) );
            if ( txtPass != null )
              txtPass.selectAll();
                    }
                }
        }
        } catch (Exception e){
          getApp().Log().LogError("Error ActivityAjustes.ValidarPassAjustes.", e);
        }
  }

    private void MostrarSqlQuery() {
        try{
          // Opens ActivitySqlQuery; reachable only after the hidden password reveals its button.
          Intent intent = new Intent(this, ActivitySqlQuery.class);
          startActivity(intent);
        } catch (Exception e){
          getApp().Log().LogError("Error ActivityAjustes.MostrarSqlQuery.", e);
        }
    }
 
    private void MostrarVerLogs() {
        try{
          // Opens ActivityVerLogs.
          Intent intent = new Intent(this, ActivityVerLogs.class);
          startActivity(intent);
        } catch (Exception e){
          getApp().Log().LogError("Error ActivityAjustes.MostrarVerLogs.", e);
        }
    }

  private void MostrarDialogoCambiarEmparjeamiento( final String codEmparj, final String email, final int codEmpl, final String codAlfEmpl){
    try {
          // Nothing starts without a pairing code, without connectivity, or while a sync is
          // running; the last two show a toast.
          if ( codEmparj.equals("") )return;
          if ( ! getApp().CheckInternet() ){
                  getApp().myToast(R.string.msg_sin_conexion);
                return;
          }
          if ( getApp().syncEjecutando() ){
              getApp().myToast(R.string.msg_sincronizacion_en_curso);
                return;
          }
          // Non-cancellable progress dialog that covers the whole pairing change and the later
          // cache reload.
          _diagCambEmprj = new Dialog(ActivityAjustes.this);
          _diagCambEmprj.setCancelable(false);
      
          Rect rect = new Rect();
          getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
      
          View vw = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_cargando, null);       
          vw.setBackgroundColor(getResources().getColor(R.color.light_grey2));
          // 98% of the visible frame in both directions, e.g. 1000 × 600 px gives 980 × 588 px.
          int anchoVW = (int) (rect.width() * 0.98f);
          vw.setMinimumWidth(  anchoVW );
          int altoVW = (int) (rect.height() * 0.98f);
          vw.setMinimumHeight( altoVW );
          
          _diagCambEmprj.setContentView(vw);
          
          _diagCambEmprj.setTitle( getString(R.string.lb_cambiando_emparejamiento) );
    
          // Close
          Button btClose = (Button) _diagCambEmprj.findViewById(R.id.btCerrar);
          if( btClose != null){
            // The close button stays hidden until a result runnable shows it; pressing it cancels
            // and nulls the dialog, which makes later result runnables return early.
            btClose.setVisibility(View.GONE);
      
            btClose.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View v) {
                     if ( _diagCambEmprj != null ){
                  _diagCambEmprj.cancel();
                  _diagCambEmprj = null;
                }
              }
            });
          }
           // bloquear la tecla atrás mientras se cambia el emparejamiento
           DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
              @Override
              public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
              {
                  switch (keyCode) 
                  {
                      // Swallowing the back key keeps the dialog open while the web call and data
                      // reload run.
                      case KeyEvent.KEYCODE_BACK:
                          return true;
                    }
                    return false;
              }
         };
          _diagCambEmprj.setOnKeyListener(keylistener);
    
          _diagCambEmprj.show();
          
          // Reset before the worker starts, so a result left from an earlier change cannot be
          // read.
          _Estado_CambEmprj = -1;
          Thread th_estado = new Thread( new Hilo_CambiarEmparejamiento(codEmparj, email, codEmpl, codAlfEmpl ));
          th_estado.start();
    } catch ( Exception e ){        
      getApp().Log().LogError("Error ActivityAjustes.MostrarDialogoCambiarEmparjeamiento.", e);
    }
  }
    
  /**
   * Worker for the pairing change; holds copies of the four form values collected by the dialog.
   */
  private class Hilo_CambiarEmparejamiento implements Runnable {
  
      private String _codEmparj;
      private String _email;
      private int _codEmpleado;
      private String _codAlfEmpleado;

      public Hilo_CambiarEmparejamiento(String codEmparj, String email, int codEmpleado, String codAlfEmpleado){
        _codEmparj = codEmparj;
        _email = email;
          _codEmpleado = codEmpleado;
          _codAlfEmpleado = codAlfEmpleado;
      }
      
      @Override
      public void run() {
          // An empty code ends the thread without posting any result, leaving the dialog open.
          if ( _codEmparj.equals("") ) return;
          // Runs at background priority, off the UI thread, because the web call blocks.
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
          CambiarEmparejamiento();
      }
      
      private void CambiarEmparejamiento() {
        String msgError = "";
        int numError = 0;
          try {          
              ObjWsResult resultado = getApp().wsCl().ws_EmparejarImei(_codEmparj, _email, _codEmpleado, _codAlfEmpleado);
              if ( resultado != null ){
                  if ( resultado.Guardado ){ /// EMPAREJAMIENTO CORRECTO
                    // On success the new code, email and both employee codes are stored only after
                    // the server has accepted them.
                    _Estado_CambEmprj = 1;
                  ////////// ACTUALIZA NUEVOS PARAMETROS
                  getApp().SetCodigoEmparejamiento(_codEmparj, true, true);
                    getApp().SetEmailEmparejamiento(_email);
                    getApp().SetCodEmpldEmparejamiento(_codEmpleado);
                    getApp().SetCodAlfEmpldEmparejamiento(_codAlfEmpleado);
                } else {
                      // The server's message and error number are passed on to be shown.
                      msgError = resultado.Mensaje;
                      numError = resultado.NumeroError;
                      _Estado_CambEmprj = 0;
                }
              } else {
                    // No result object counts as failure with no server message.
                    _Estado_CambEmprj = 0;
            }
          } catch (Exception e) {
          // After an exception the state stays -1, which the result runnable also treats as
          // failure.
          getApp().Log().LogError("Error ActivityAjustes.Hilo_CambiarEmparejamiento.",e);
        } finally {
          // Posted in finally, so the UI always gets a result, whatever happened above.
          runOnUiThread( new Hilo_Resultado_CambiarEmparejamiento(msgError, numError));
          }
      }
    }
  
  /**
   * Runs on the UI thread and updates the progress dialog from _Estado_CambEmprj.
   */
  private class Hilo_Resultado_CambiarEmparejamiento implements Runnable {
      
      private String _msgError = "";
      private int _numError = 0;

      public Hilo_Resultado_CambiarEmparejamiento(String msgError, int numError ){
        _msgError = msgError;
          _numError = numError;
      }
      
      @Override
      public void run() {
        try {
              if ( _diagCambEmprj == null ) return;
              // Any value 0 or below counts as failure, including -1 left by an exception.
              if ( _Estado_CambEmprj <= 0 ){
              
                  if ( _msgError.equals("") )
                      _msgError = getString(R.string.msg_error_emparejando);
                  // The error number is appended when positive, e.g. "No se pudo [12]".
                  if ( _numError > 0 )
                      _msgError = _msgError + " [" + String.valueOf(_numError) + "]";
                  ///////////////////// EMPAREJAMIENTO ERRONEO !!!!!!!
                  // visible boton cerrar
                  Button btClose = (Button) _diagCambEmprj.findViewById(R.id.btCerrar);
                  if( btClose != null)  btClose.setVisibility(View.VISIBLE);
                  // lbErrores
                  TextView lb = (TextView) _diagCambEmprj.findViewById(R.id.lbMensajes);
                  // lbMensajes receives the final message, which is also shown as a toast.
                  lb.setText(_msgError);
                  getApp().myToast(_msgError);
                  // ocultar progressbar
                  ProgressBar progressBar = (ProgressBar) _diagCambEmprj.findViewById(R.id.pgBar);    
                  if( progressBar != null)    progressBar.setVisibility(View.GONE);
                  
            } else {
                  ////////////// EMPAREJAMIENTO CORRECTO
                  String s = getString(R.string.msg_emparejamiento_completado);
                TextView lb = (TextView) _diagCambEmprj.findViewById(R.id.lbMensajes);
              lb.setText(s);
                  getApp().myToast(s);
                  // LbMensajes2
                  lb = (TextView) _diagCambEmprj.findViewById(R.id.lbMensajes2);
                  if ( lb != null ){
                    String s2 = getString(R.string.msg_actualizando_cache);
                      lb.setText(s2);
                      getApp().myToast(s2);
                }
                // BORRAR TODOS LOS DATOS Y llamar a secuencia de actualizar parametros y cache a lo imei nuevo
                  getApp().BorrarDatosTerminal();
                  // On success all terminal data and last-sync dates are cleared before parameters
                  // and cache are reloaded for the new pairing.
                  getApp().BorrarFechasUltimaSincronizacion();

                  getApp().wsCl().ParametrosXmlTerminal();
                  getApp().wsCl().ParametrosTerminal();
                  // A fresh map is set before the cache refresh, so the check afterwards sees only
                  // this run's tables.
                  getApp()._arrCache = new HashMap<String, Boolean>();
                    getApp().ActualizarDatosCache();
                  
                  // hilo que comprueba la finalización de la actualización de cache
                  Thread th_estado = new Thread( new Hilo_Estado_ActualizrCache() );
                  // A background thread waits for the cache refresh to end and then reports the
                  // outcome.
                  th_estado.start();
              }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityAjustes.Hilo_Resultado_CambiarEmparejamiento.",e);
        }
      }
    }

  /**
   * Polls the application's table counters until the cache sync finishes or times out, then checks
   * each table's flag.
   */
  private class Hilo_Estado_ActualizrCache implements Runnable {

      private boolean _con_errores = false;
            
      @Override
      public void run() {
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
          // Checks every 2000 ms and gives up after 900000 ms (15 minutes), that is after about
          // 450 checks.
          int t_espera = 2000 // intervalo de comprobación en milisegundos
            ,max_espera = 900000 //// esperar max.. milisegundos a que finalize la actualizacion de cache
            ;
          try {
              long inicioProceso = SystemClock.elapsedRealtime();
              // The target count is read once at the start; the loop ends when the running counter
              // reaches it.
              int totHiloActivos= getApp().get_totTablasSync();
              // esperar a que terminen todas las tablas en sincronización
              while ( getApp().get_Current_totTablasSync() < totHiloActivos ){
                  Thread.sleep(t_espera);
                  long tproceso = SystemClock.elapsedRealtime() - inicioProceso;   
                  // On timeout the thread returns early, but the finally block still posts the
                  // outcome as an error.
                  if (tproceso > max_espera) {
                      _con_errores = true;
                        return;
              }
          }
              // si finalizado comprobado checks cache
              if ( ! _con_errores && getApp()._arrCache != null ){
                  // Any table whose flag is false marks the refresh as having errors, and the loop
                  // stops at the first such table.
                  Iterator<String> iter = getApp()._arrCache.keySet().iterator();
                  while(iter.hasNext())
                  {
                      String key = iter.next();
                      if ( getApp()._arrCache.get(key) ) continue;
                      _con_errores = true;
                      break;
                  }
              }
          } catch (Exception e) {
              getApp().Log().LogError("Error ActivityAjustes.Hilo_Estado_ActualizrCache.",e);
          } finally {
              // Always posts the outcome to the UI thread, even after an exception or timeout.
              runOnUiThread( new Hilo_Resultado_ActualizrCache(_con_errores));
          }
      }
    }  
  
  private class Hilo_Resultado_ActualizrCache implements Runnable {
      
      /**
       * Starts as true, but the constructor always replaces it with the value passed in.
       */
      private boolean _con_errores = true;

      public Hilo_Resultado_ActualizrCache( boolean conErrores ){
        _con_errores = conErrores;
      }
      
      @Override
      public void run() {
        try {
              // Returns early if the user has already closed the dialog.
              if ( _diagCambEmprj == null ) return;
              Button btClose = (Button) _diagCambEmprj.findViewById(R.id.btCerrar);
              // The refresh has ended, so the close button is shown and the progress bar hidden.
              if( btClose != null)  btClose.setVisibility(View.VISIBLE);
              ProgressBar progressBar = (ProgressBar) _diagCambEmprj.findViewById(R.id.pgBar);    
              if( progressBar != null)    progressBar.setVisibility(View.GONE);
              
              TextView lb = (TextView) _diagCambEmprj.findViewById(R.id.lbMensajes3);
              if ( lb != null ){
                  String s;
                  // The message on lbMensajes3, also shown as a toast, says whether the cache
                  // refresh ended with errors.
                  if ( _con_errores ){
                    s = getString(R.string.msg_datos_cache_actualizados_con_errores);
                } else {
                    s = getString(R.string.msg_datos_cache_actualizados);
                }
                  lb.setText(s);
                  getApp().myToast(s);
                }              

        } catch (Exception e) {
          getApp().Log().LogError("Error ActivityAjustes.Hilo_Resultado_ActualizrCache.",e);
        }
      }
    }

}
