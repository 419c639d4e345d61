/*
 * Login screen that reads stored terminal parameters to decide which fields must be filled in: a
 * terminal password, an employee password and an employee code. It hides the fields that are not
 * needed, and it finishes at once with RESULT_OK when none is needed. Input reaches ValidarDatos
 * from the accept button, from the Enter key in each field, or from a card read. NFC tags arrive
 * through foreground dispatch and onNewIntent or through the app-level nfcListener, and Zk RFID
 * reads arrive through zkRfidListener; ComprobarCodBar matches each card to an employee and stores
 * it in _codEmpleado_Nfc before calling ValidarDatos, and that field changes which checks run.
 */
package syrador.ad.cleantec;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetia.android.core.interfaces.RfidListener;
import com.quanetia.android.core.sdk.service.RfidService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Activity whose result tells the caller whether login succeeded: RESULT_OK after validation or
 * when no credentials are configured, and RESULT_CANCELED from the cancel button.
 */
public class ActivityLogin extends BaseActivity {

    /**
     * Listener passed to _gestureDetector; its only override reports double taps as handled.
     */
    GestureDoubleTap _gestureDoubleTap = null;
    /**
     * Created only after the early-finish check in onCreate, and read by the title's touch
     * listener.
     */
    GestureDetector _gestureDetector = null;

    /**
     * Terminal password from the parameters table, replaced by its TrippleDes-decrypted form when
     * decryption succeeds; empty means none is stored.
     */
    private String _passTerm = "";
    /**
     * Stored hash parameter; the terminal password field is shown when either this or _passTerm is
     * non-empty.
     */
    private String _passTermHash = "";
    /**
     * True when either identification parameter is set and at least one matching employee exists;
     * it controls whether the employee password field is shown.
     */
    private boolean _identifEmpl = false;
    /**
     * Shows the employee code field and its Enter handler only when the parameter is true.
     */
    private boolean _passCodigoEmpleado = false;

    /**
     * When true, the NFC listener and the Zk RFID reader are not set up, and NFC intents are
     * ignored.
     */
    private boolean _disable_nfc = false;
    /**
     * Zero means no card has been matched. A positive value, set by ComprobarCodBar, makes
     * ValidarDatos skip the employee code check and assign this employee instead of checking the
     * employee password.
     */
    private int _codEmpleado_Nfc = 0; //Empleado leido por nfc

    /**
     * Injected only on Zk tablets with NFC enabled; null means the RFID reader was never set up.
     */
    private Lazy<IHardwareSource> _hardwZk = null;
    /**
     * Set by enableZkRfidReader; onResume and onDestroy register or unregister RfidService only
     * when it is true.
     */
    private boolean _isZkRfidEnabled = false;

    /**
     * True between onPause and onResume. RFID reads are dropped while it is set, because the RFID
     * service stays registered after pausing.
     */
    private boolean _onPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            // Any exception in setup is logged, and the screen stays as far as setup got.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_login);

            Button btCancelar = (Button) findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        // finishAndRemoveTask exists from API 21; older versions only finish.
                        if(Build.VERSION.SDK_INT>=21) finishAndRemoveTask(); else finish();
                        System.gc();
                    }
                });
            }

            Button btAceptar = (Button) findViewById(R.id.btAceptar);
            if (btAceptar != null) {
                btAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ValidarDatos();
                    }
                });
            }

            _passTerm = getApp().dbFunc().ValorParametro(SqlKeys.Term_Password);

            // If decryption throws, the empty catch leaves _passTerm holding the stored value
            // unchanged.
            if (!_passTerm.equals("")) {
                try {
                    _passTerm = new TrippleDes().decrypt(_passTerm);
                } catch (Exception ex) {}
            }

            _passTermHash = getApp().dbFunc().ValorParametro(SqlKeys.Term_PasswordHash);

            TextView lbPassTerminal = (TextView) findViewById(R.id.lbPassTerminal);
            // The terminal password label and field are hidden only when both the plain and the
            // hashed values are empty.
            if (_passTerm.equals("") && _passTermHash.equals("")) {
                if (lbPassTerminal != null)
                    lbPassTerminal.setVisibility(View.GONE);
            }

            EditText txtPassTerminal = (EditText) findViewById(R.id.txtPassTerminal);
            if (txtPassTerminal != null) {
                if (_passTerm.equals("") && _passTermHash.equals("")) {
                    txtPassTerminal.setVisibility(View.GONE);
                } else {
                    txtPassTerminal.requestFocus();
                }
                // Enter in the terminal password moves focus to the employee password when that
                // field is visible, otherwise it submits; returning true consumes the key event.
                txtPassTerminal.setOnKeyListener(new View. OnKeyListener() {public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent. KEYCODE_ENTER)) {
                        EditText txtPassEmpleado = (EditText) findViewById(R.id.txtPassEmpleado);
                        if (txtPassEmpleado != null) {
                            if (txtPassEmpleado.getVisibility() == View.VISIBLE) {
                                txtPassEmpleado.requestFocus();
                            } else {
                                ValidarDatos();
                            }
                        } else {
                            ValidarDatos();
                        }
                        return true;
                    }
                    return false;
                }});
            }

            // Identification is required if either parameter is true; the second parameter is read
            // only when the first is false.
            _identifEmpl = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado);

            if (!_identifEmpl) {
                _identifEmpl = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido);
            }

            _disable_nfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);

            // Counts employees that have any password, hash or card number. From DBVersion 5.14
            // the count is narrowed by TipoLoginAndroid: to 10 or 11 when the license parameter is
            // set, otherwise to any positive value when the control parameter is set. A count of
            // zero or less switches identification off and hides its field.
            if (_identifEmpl) {
                String sql = " SELECT COUNT(*) FROM Empleados WHERE ( PassWord <> '' OR PassWord_Hash <> '' OR NumeroTarjeta <> '' )";
                if (getApp().DBVersion() >= 5.14) {
                    if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado)) {
                        sql += " AND TipoLoginAndroid IN ( 10, 11 ) "; //Empleados con contraseña.
                    }
                    else if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_ControlLoginEmpleado)) {
                        sql += " AND TipoLoginAndroid > 0 ";
                    }
                }

                long empleados = _app.dbHelp().ExecuteScalar_Int(sql);
                if (empleados <= 0) {
                    _identifEmpl = false;
                }
            }

            TextView lbPassEmpleado = (TextView) findViewById(R.id.lbPassEmpleado);
            if (!_identifEmpl) {
                if (lbPassEmpleado != null)
                    lbPassEmpleado.setVisibility(View.GONE);
            }

            EditText txtPassEmpleado = (EditText) findViewById(R.id.txtPassEmpleado);
            if (txtPassEmpleado != null) {
                if (!_identifEmpl) {
                    txtPassEmpleado.setVisibility(View.GONE);
                } else {
                    // Focus goes to the employee password only when no terminal password field is
                    // shown, since the terminal field took focus earlier.
                    if (_passTerm.equals("") && _passTermHash.equals("")) {
                        txtPassEmpleado.requestFocus();
                    }
                }
                txtPassEmpleado.setOnKeyListener(new View. OnKeyListener() {public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent. KEYCODE_ENTER)) {
                        ValidarDatos();
                        return true;
                    }
                    return false;
                }});
            }

            _passCodigoEmpleado = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_PassCodigoEmpleado);
            EditText txtPassCodigoEmpleado = (EditText) findViewById(R.id.txtPassCodigoEmpleado);
            if (!_passCodigoEmpleado) {
                TextView lbCodigoEmpleado = (TextView) findViewById(R.id.lbCodigoEmpleado);
                if (lbCodigoEmpleado != null) {
                    lbCodigoEmpleado.setVisibility(View.GONE);
                }
                if (txtPassCodigoEmpleado != null) {
                    txtPassCodigoEmpleado.setVisibility(View.GONE);
                }
            }
            else {
                txtPassCodigoEmpleado.setOnKeyListener(new View. OnKeyListener() {public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent. KEYCODE_ENTER)) {
                        ValidarDatos();
                        return true;
                    }
                    return false;
                }});
            }

            // Nothing has to be entered, so success is reported and the screen closes before
            // gestures, listeners or readers are set up.
            if (!_identifEmpl && _passTerm.equals("") && _passTermHash.equals("")) {
                setResult(RESULT_OK);
                if(Build.VERSION.SDK_INT>=21) finishAndRemoveTask(); else finish();
                System.gc();
                return;
            }

            _gestureDoubleTap = new GestureDoubleTap();
            _gestureDetector = new GestureDetector(this, _gestureDoubleTap, null, true);

            //Ponemos "Escuchador" de GestureDetector en Titulo.
            TextView lbTitulo = (TextView) findViewById(R.id.lbTitulo);
            if (lbTitulo != null) {
                // A double tap on the title is the only gesture GestureDoubleTap reports as
                // handled. It reloads the terminal parameters through the web service client and
                // refreshes the app's cached data. The touch listener returns true so it keeps
                // receiving every event of the gesture.
                lbTitulo.setOnTouchListener(new View.OnTouchListener () {public boolean onTouch(View view, MotionEvent event) {
                    if (_gestureDetector.onTouchEvent(event)) {
                        _app.wsCl().ParametrosXmlTerminal();
                        _app.wsCl().ParametrosTerminal();
                        _app.ActualizarDatosCache();
                    }
                    return true;
                }});
            }

            TextView lbImei = (TextView) findViewById(R.id.lbImei);
            if (lbImei != null) lbImei.setText("IMEI: " + _app.ImeiTerminal());

            TextView lbAppVersion = (TextView) findViewById(R.id.lbAppVersion);
            if (lbAppVersion != null) {
                // On EsTabletHuellas devices, the font_16sp dimension (already in pixels from
                // getDimension) is passed through convertSpToPixels to set the version label size.
                if(_app.EsTabletHuellas()) {
                    float fontSize = getResources().getDimension(R.dimen.font_16sp);
                    lbAppVersion.setTextSize(_app.convertSpToPixels((int) fontSize, getApplicationContext()));
                }
                lbAppVersion.setText( (String.valueOf( "  v." + _app.VersionNameAplicacion() )) );
            }

            // The app-level listener is removed again in onDestroy.
            if (!_disable_nfc)
                getApp().addNfcLeidoListener(nfcListener);

            //Init Rfid reader
            if (!_disable_nfc && getApp().EsTabletZk()) {
                try {
                    // Injection happens on Zk tablets only. The reader is enabled only if the
                    // device reports RFID hardware, and exceptions here are logged under their own
                    // message.
                    _hardwZk = KoinJavaComponent.inject(IHardwareSource.class);
                    if (deviceZkHasRFID()) {
                        //Call register on start, unregister after app enters background
                        enableZkRfidReader(true);
                    }
                } catch (Exception ex) { if (_app != null) _app.Log().LogError("Error ActivityLogin.onCreate (ZkInit).", ex); }
            }

        } catch (Exception ex) {
            if (this.getApp() != null) this.getApp().Log().LogError("Error ActivityLogin.onCreate.", ex);
        }

    } // onCreate


    @Override
    public void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current. The foreground-dispatch PendingIntent is single-top,
        // so tag reads arrive here instead of starting a new instance.
        super.onNewIntent(intent);
        setIntent(intent);
        resolveIntent(intent);
    }


    @Override
    public void onDestroy() {
        try {
            if (_app != null)
                if (nfcListener != null)
                    _app.removeNfcLeidoListener(nfcListener);
        } catch (Exception ex) {}

        //Unregister on app is destroyed
        try {
            // The RFID service is unregistered only here and not in onPause, which is why reads
            // are filtered by _onPause.
            if (_hardwZk != null && _isZkRfidEnabled)
                RfidService.INSTANCE.unregister();
        } catch (Exception ex) {}

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume(){
        super.onResume();
        try {
            _onPause = false;

            PendingIntent pendingIntent;
            // API 31 and later require an explicit mutability flag, and FLAG_MUTABLE lets the NFC
            // system add the tag extras to the intent. FLAG_UPDATE_CURRENT refreshes any existing
            // PendingIntent with request code 0.
            if (android.os.Build.VERSION.SDK_INT >= 31) /*android.os.Build.VERSION_CODES.S*/ {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }

            // One filter accepts all three NFC discovery actions, and _app.NfctechList supplies
            // the tech lists for ACTION_TECH_DISCOVERED.
            IntentFilter techDiscovered = new IntentFilter();
            techDiscovered.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            techDiscovered.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            techDiscovered.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

            // Foreground dispatch sends tags to this activity while it is in front; onPause turns
            // it off again.
            if (NfcAdapter.getDefaultAdapter(this) != null) {
                NfcAdapter.getDefaultAdapter(this).enableForegroundDispatch(this, pendingIntent,
                        new IntentFilter[] {techDiscovered}, _app.NfctechList);
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityLogin.onResume.", ex);
        }

        //Call register on start, unregister after app enters background. Consume tag only on active.
        try {
            // Registration is repeated on each resume, matching the comment's rule that tags are
            // consumed only while active.
            if (_hardwZk != null && _isZkRfidEnabled) {
                RfidService.INSTANCE.register();
            }
        } catch (Exception ex) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            _onPause = true;

            // disableForegroundDispatch has to run before the activity leaves the foreground,
            // pairing with the enable in onResume.
            if (NfcAdapter.getDefaultAdapter(this) != null) {
                NfcAdapter.getDefaultAdapter(this).disableForegroundDispatch(this);
            }
        } catch (Exception ex) { if (_app != null) _app.Log().LogError("Error ActivityLogin.onPause.", ex); }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Funciones y Subrutinas

    private void resolveIntent(Intent intent) {
        try {
            if(intent != null){
                int flags = intent.getFlags();
            }

            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                // Only NFC discovery actions are handled, and only when NFC is enabled and
                // DBVersion() is positive. nfcPars turns the intent into a code, and a non-empty
                // code goes to ComprobarCodBar.
                if(!_disable_nfc){
                    if (this.getApp().DBVersion() > 0) {
                        String codigo = _app.nfcPars().procesarIntent(intent);
                        if ((codigo != null) && (!(codigo).equals(""))){
                            ComprobarCodBar(codigo);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            this.getApp().Log().LogError("Error ActivityLogin.resolveIntent.", ex, true);
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing the message as a
     * toast and in lbMensajes and selecting the failing field. Only visible fields are checked, so
     * a hidden field is skipped. Returns true only after setting RESULT_OK and finishing; an
     * exception is logged and yields false.
     */
    private boolean ValidarDatos() {
        boolean resultado = false;

        try {

            String passTerminal = "";
            String passEmpleado = "";
            String passCodigoEmpleado = "";

            TextView lbMensajes = (TextView) findViewById(R.id.lbMensajes);
            // Clears the previous error message on each attempt.
            if (lbMensajes != null) lbMensajes.setText("");

            if (_codEmpleado_Nfc == 0) { //Comprobación por si se leyó tarjeta nfc de empleado que no hay que validarlo.
                EditText txtPassCodigoEmpleado = (EditText) findViewById(R.id.txtPassCodigoEmpleado);
                if (txtPassCodigoEmpleado != null) {
                    if (txtPassCodigoEmpleado.getVisibility() == View.VISIBLE) {
                        // passCodigoEmpleado keeps the typed code for the employee password check
                        // below. It stays empty when the code field is hidden or a card was read.
                        passCodigoEmpleado = txtPassCodigoEmpleado.getText().toString();

                        if (!_app.dbFunc().ValidarPassCodigoEmpleado(passCodigoEmpleado)) {
                            this._app.myToastShort(R.string.msg_codigo_empledo_no_encontrado);
                            if (lbMensajes != null) lbMensajes.setText(R.string.msg_codigo_empledo_no_encontrado);
                            txtPassCodigoEmpleado.selectAll();
                            txtPassCodigoEmpleado.requestFocus();
                            return false;
                        }
                    }
                }
            }

            EditText txtPassTerminal = (EditText) findViewById(R.id.txtPassTerminal);
            if (txtPassTerminal != null) {
                if (txtPassTerminal.getVisibility() == View.VISIBLE) {
                    passTerminal = txtPassTerminal.getText().toString();

                    if (!_app.dbFunc().ValidarPassTerminal(passTerminal)) {
                        this._app.myToastShort(R.string.msg_contraseña_terminal_erronea);
                        if (lbMensajes != null) lbMensajes.setText(this.getResources().getString(R.string.msg_contraseña_terminal_erronea));
                        txtPassTerminal.selectAll();
                        txtPassTerminal.requestFocus();
                        return false;
                    }
                }
            }

            EditText txtPassEmpleado = (EditText) findViewById(R.id.txtPassEmpleado);
            if (txtPassEmpleado != null) {
                if (txtPassEmpleado.getVisibility() == View.VISIBLE) {
                    // A matched card replaces the typed password, so the employee is assigned to
                    // the terminal without a password check. This happens only while the employee
                    // password field is visible.
                    if (_codEmpleado_Nfc > 0) { //Si se ha leido el codigo de un empleado
                        getApp().dbFunc().AsignarEmpleadoTerminal(_codEmpleado_Nfc);

                    } else { //Si no se ha leido ningun codigo.

                        passEmpleado = txtPassEmpleado.getText().toString();
                        // Checked together with the typed employee code, which is empty when no
                        // code field is shown.
                        if (!_app.dbFunc().ValidarPassEmpleado(passCodigoEmpleado, passEmpleado)) {
                            this._app.myToastShort(R.string.msg_contraseña_empleado_erronea);
                            if (lbMensajes != null) lbMensajes.setText(this.getResources().getString(R.string.msg_contraseña_empleado_erronea));
                            txtPassEmpleado.selectAll();
                            txtPassEmpleado.requestFocus();
                            return false;
                        }
                    }
                }
            }

            resultado = true;
            setResult(RESULT_OK);

            if(Build.VERSION.SDK_INT>=21) finishAndRemoveTask();else finish();
            System.gc();

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityLogin.ValidarDatos.", ex);
        }

        return resultado;
    }

    /**
     * App-level NFC callback, registered in onCreate unless NFC is disabled. The time argument is
     * not used here, and an empty code is ignored.
     */
    private NfcLeidoListener nfcListener = new NfcLeidoListener() {
        @Override
        public void NfcLeido(final String codigo, final long tiempo) {
            try {
                if (codigo.equals("")) return;
                ComprobarCodBar(codigo);

            } catch (Exception ex) {
                _app.Log().LogError("Error ActivityLogin.NfcLeidoListener.", ex, true);
            }
        } 
    };

    /**
     * Single-code form used by the NFC paths, with no alternate code.
     */
    private void ComprobarCodBar(String codigo) {
        ComprobarCodBar(codigo, "");
    }

    /**
     * Looks up the employee for codigo, then for codigoAlt when the first lookup finds none and an
     * alternate is given. A match stores the employee and runs ValidarDatos at once. No match
     * resets _codEmpleado_Nfc to 0, so an earlier card no longer counts for a later manual submit,
     * and shows a toast.
     */
    private void ComprobarCodBar(String codigo, String codigoAlt) {
        if (codigo == null) return;
        try {
            if (codigo.equals("")) return; 

            int cod = getApp().dbFunc().CodigoEmpleado_Tarjeta(codigo, true);
            if (cod <= 0 && !codigoAlt.equals("")) cod = getApp().dbFunc().CodigoEmpleado_Tarjeta(codigoAlt, true);
            
            if (cod > 0) {
                _codEmpleado_Nfc = cod;
                ValidarDatos();
            }
            else {
                _codEmpleado_Nfc = 0;
                this.getApp().myToast(R.string.msg_empleado_no_identificado);
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityLogin.ComprobarCodBar.", ex);
        }
    }

    private RfidListener zkRfidListener = new RfidListener() {
        @Override
        public void onRfidRead(final String rfidCode) {
            // Callback from RfidService for the Zk reader. Codes are trimmed and dropped when
            // empty or while paused; 16-character codes are normalized, and after a beep the code
            // goes to ComprobarCodBar.
            if (rfidCode == null) return;

            try {
                final String _rfidCode = rfidCode.trim();
                if (_rfidCode.equals("")) return;

                //Si estamos en OnPause no procesamos el código
                if (_onPause) return; 
                
                //Ajustar Tarjeta Nfc zkTeko.
                String codigo = _rfidCode.trim();
                String codAux = ""; //Código auxiliar por si hiciera falta.
                // Only 16-character codes are changed, and a leading 88 is dropped, leaving 14
                // characters. For DD00 the prefix goes, then six or else four trailing zeros. Six
                // is checked first because a code ending in six zeros also ends in four; for
                // example DD001234AB000000 becomes 1234AB.
                if (codigo.length() == 16) {
                    if (codigo.startsWith("88")) { //Casos Normales.
                        codigo =  codigo.substring(2); 
                    }
                    else if (codigo.startsWith("DD00")) {
                        codigo =  codigo.substring(4);
                        if (codigo.endsWith("000000")) codigo = codigo.substring(0, codigo.length() - 6);
                        else if (codigo.endsWith("0000")) codigo = codigo.substring(0, codigo.length() - 4);
                    }
                    else if (codigo.startsWith("08")) {
                        // After 08 is removed the code has 14 characters, or 8 or 10 after
                        // trimming zeros, always an even count, so the loop below reads whole
                        // pairs.
                        codigo =  codigo.substring(2);
                        if (codigo.endsWith("000000")) codigo = codigo.substring(0, codigo.length() - 6);
                        else if (codigo.endsWith("0000")) codigo = codigo.substring(0, codigo.length() - 4);

                        //Codigo con los dígitos del revés. (Sin el 08)
                        for (int i = 0; i < codigo.length(); i += 2) {
                            // Builds codAux with the two-character groups in reverse order. For
                            // 0812345678000000 the code is 12345678 and codAux is 78563412, which
                            // is tried when the code itself matches no employee.
                            codAux = codigo.substring(i, i + 2) + codAux;
                        }
                    }
                }

                //Sonido Lectura por Proximidad
                getApp().SonidoBeep();
                
                //Lo enviamos a ComprobarCodBar para que lo compruebe.
                ComprobarCodBar(codigo.trim(), codAux);

            } catch (Exception ex) {
                getApp().Log().LogError ("Error ActivityLogin.onRfidRead.", ex);
            }
        }
    };

    /**
     * Returns false when no hardware source was injected; otherwise it asks the lazily resolved
     * source.
     */
    private Boolean deviceZkHasRFID() {
        if (_hardwZk == null) return false;
        return _hardwZk.getValue().deviceHasRFID();
    }

    /**
     * Records the state before calling RfidService so that onResume and onDestroy follow it.
     * Enabling sets zkRfidListener as the listener before registering, and nothing changes when no
     * hardware source was injected.
     */
    private void enableZkRfidReader(Boolean _enable) {
        try {
            if (_hardwZk == null) return;
            _isZkRfidEnabled = _enable;
            if (_enable) {
                RfidService.INSTANCE.setListener (zkRfidListener);
                RfidService.INSTANCE.register();
            } else {
                RfidService.INSTANCE.unregister();
            }

        } catch (Exception ex) {
            getApp().Log().LogError ("Error ActivityLogin.enableZkRfidReader.", ex);
        }
    } 


    ///////////////////////////////////////////////////////////////////
    // GestureDoubleTap

    final GestureDetector gestureDetector = new GestureDetector(new GestureDoubleTap());

    /**
     * Only onDoubleTap is overridden to return true; the other SimpleOnGestureListener callbacks
     * keep their default result of false.
     */
    private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

} // class ActivityLogin
