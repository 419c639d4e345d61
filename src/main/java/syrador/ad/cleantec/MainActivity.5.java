package syrador.ad.cleantec;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjServicio;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quanetia.android.core.sdk.service.RfidService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;

import kotlin.Lazy;

public class MainActivity
        extends BaseActivity {

    private ObjServicio objServ = null;
    private CleanTECWS wsClt = null;

    private boolean _act_ModServ = false;
    private boolean _act_ServPend = false;
    private boolean _act_LServPend = false;
    private boolean _act_LServComp = false;
    private boolean _act_FichajeEmpl = false;
    private boolean _act_ParteServPend = false;
    private boolean _act_LPartesServPend = false;

    private boolean _disable_nfc = false;

    private CleanTECApp _app = null;
    private boolean _act_en_pausa = false;

    private int _tipServ_EntgProd = 0;
    private int _codInt_Plano = 0;

    private boolean _bloqAccSinFichEmpl = false;
    private boolean _enSegundoPlano = false;
    private long _tmSegundoPlano = 0;

    private boolean _onResume = false;

    private Lazy<IHardwareSource> _hardwZk = null;
    private boolean _isZkRfidEnabled = false;
    private boolean _onPause = false;


    @Override
    protected void onResume() {

        super.onResume();

        try {
            _act_en_pausa = false;
            _onPause = false;

            PendingIntent pendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this,
                                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            } else {

                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this,
                                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }

            IntentFilter ndef = new IntentFilter();
            ndef.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            ndef.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            ndef.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

            if (mNfcAdapter != null) {
                mNfcAdapter.enableForegroundDispatch(this,
                        pendingIntent,
                        new IntentFilter[]{ndef},
                        getApp().NfctechList);
            }

            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String lastActivity = p.getString("last_activity", "");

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

            if (_onResume) {
                PosicionActualizada();
            } else {
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz)) {
                    PosicionActualizada();
                }
            }

            _onResume = true;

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

            if (getApp().get_ObjetoServicio() != null) {
                objServ = getApp().get_ObjetoServicio();
            }

            if (getIntent().hasExtra("cmd")) {
                String cmd = getIntent().getStringExtra("cmd");
                getApp().dbFunc().ProcesarComandoFirebase(cmd);
                getIntent().removeExtra("cmd");
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.onResume(2).", ex);
        }

        try {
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
            _onPause = true;

            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

            if (mNfcAdapter != null) {
                mNfcAdapter.disableForegroundDispatch(this);
            }

            if (getIntent() != null) {
                String action = getIntent().getAction();
                String type = getIntent().getType();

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
            if (requestCode == 9901) {

                if (resultCode == RESULT_OK) {

                    int codEmpld = 0;

                    boolean mostrData = false;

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

                    if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado) ||
                            getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado)) {

                        ComprobarBotonFichaje();
                    }

                    if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado)) {
                        ComprobarBotonFinServc();
                        ComprobarBotonAsignServc();
                        ComprobarBotonAsignEmpldServc();
                    }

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
                        ComprobarBloqAccFichajeEntrada(true, true);
                    }

                    if (getApp().dbFunc().nLin_ConfEmpld() > 0) {
                        ParametrosCleanTEC(false);
                    }

                    TextView lbEmpleado = (TextView) findViewById(R.id.lbEmpleado);

                    if (getApp().dbFunc().codEmpleado_Login() > 0) {

                        if (lbEmpleado != null) {
                            lbEmpleado.setVisibility(View.VISIBLE);
                            lbEmpleado.setText(getApp().dbFunc().texto_Empleado(getApp().dbFunc().codEmpleado_Login()));
                        }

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

            } else if (requestCode == 0) {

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

            } else if (requestCode == 903) {

                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    ProcesarQrConfig(contents);
                }

            } else if (requestCode == 49374) {

                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);

                if (scanResult != null) {
                    String contents = scanResult.getContents();
                    if (contents != null) {
                        ProcesarQrConfig(contents);
                    }
                }

            } else if (requestCode == 9902) {

                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);

                if (scanResult != null) {
                    String contents = scanResult.getContents();
                    if (contents != null) {
                        InterpretarCodigoBarras(contents.trim());
                    }
                }

            } else if (requestCode == 9903) {

                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);

                if (scanResult != null) {
                    String contents = intent.getStringExtra("barcode");
                    InterpretarCodigoBarras(contents.trim());
                }

            } else if (requestCode == 901) {

                if (resultCode == RESULT_OK) {
                    MostrarConfiguracion();
                }

            } else if (requestCode == 2001) {

                _act_ModServ = false;

                if (_act_ServPend) {
                    CuentaServiciosPendientes();
                }

                _act_ServPend = false;

            } else if (requestCode == 2004) {

                _act_ModServ = false;

                if (_act_ServPend) {
                    CuentaServiciosPendientes();
                }

                _act_ServPend = false;

                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ListPendTrasComplt)) {
                    MostrarLServiciosPendientes();
                }

            } else if (requestCode == 2003) {

                _act_ModServ = false;
                _act_ServPend = false;

                MostrarLServiciosCompletados();

            } else if (requestCode == 902) {
                try {
                    getApp().ActualizarParametros();
                } catch (Exception px_ax) {
                    getApp().Log().LogError("Error MainActivity.onActivityResult.", px_ax);
                }

            } else if (requestCode == 1001) {
                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null) {
                        _app.myToast(intent.getStringExtra("value"));
                    }
                }

            } else if (requestCode == 3001) {
                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));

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

            } else if (requestCode == 4001) {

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

            } else if (requestCode == 4003) {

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

            } else if (requestCode == 4002) {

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

            } else if (requestCode == 4103) {
                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            intent.getStringExtra("value").indexOf("/") >= 0) {

                        String[] arr = intent.getStringExtra("value").split("/");

                        if (arr.length == 2) {
                            if (_app.isNumeric(arr[1])) {
                                String serie = arr[0];
                                int codServ = Integer.parseInt(arr[1]);

                                MostrarParteTrabajoHistorico(serie, codServ);
                            }
                        }
                    }
                }

            } else if (requestCode == 4104) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {
                        int codPlano = Integer.valueOf(intent.getStringExtra("value"));
                        if (codPlano > 0) {
                            _codInt_Plano = codPlano;
                            MostrarLAmbito();
                        }
                    }
                }

            } else if (requestCode == 4106) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {
                        int codRecorrido = Integer.valueOf(intent.getStringExtra("value"));
                        getApp().dbFunc().Set_FiltroRecorrido(codRecorrido);
                        ComprobarFiltroRecorrido();
                    }
                }

            } else if (requestCode == 4105) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null && _codInt_Plano > 0) {

                        String _ambito = intent.getStringExtra("value");
                        MostrarPlano(_codInt_Plano, _ambito);
                    }
                }

            } else if (requestCode == 4102) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));
                        if (codServ > 0) {
                            MostrarParteTrabajo(codServ);
                        }
                    }
                }

            } else if (requestCode == 4101) {

                _act_FichajeEmpl = false;
                ComprobarBloqAccFichajeEntrada(false, true);

            } else if (requestCode == 4116) {

            } else if (requestCode == 4117) {

                if (resultCode == RESULT_OK) {
                    if (intent != null) {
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

            } else if (requestCode == 1031) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            intent.getStringExtra("value").indexOf("/") >= 0) {

                        String _arr = intent.getStringExtra("value");
                        String serie = _arr.split("/")[0];

                        if (getApp().isNumeric(_arr.split("/")[1])) {
                            int cod = Integer.parseInt(_arr.split("/")[1]);

                            MostrarIncidencia(serie, cod);
                        }
                    }
                }

            } else if (requestCode == 4107) {

                _act_LPartesServPend = false;

                if (_act_ParteServPend) {
                    CuentaPartesServiciosPendientes();
                }

                _act_ParteServPend = false;

                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ListPendTrasComplt)) {
                    MostrarLPartesServiciosPendientes();
                }

            } else if (requestCode == 4108) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));

                        MostrarParteServicio(codServ);
                    }
                }

            } else if (requestCode == 4109) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getStringExtra("value") != null &&
                            _app.isNumeric(intent.getStringExtra("value"))) {

                        int codServ = Integer.valueOf(intent.getStringExtra("value"));

                        MostrarCargaDescarga(codServ);
                    }
                }

            } else if (requestCode == 5001) {

                if (resultCode == RESULT_OK) {
                    if (intent != null) {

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
}
