package syrador.ad.cleantec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Employee clocking (MainActivity.MostrarFichajeEmpleado, request 4101). Without the extra
 * "Identificar" the employee logged in on the terminal (or the terminal's employee) clocks;
 * with it, or in kiosk mode (Term_FichajeEmpleadoKiosko), each employee identifies himself by
 * his password or his card, and the screen stays open for the next one.
 *
 * Each clocking is an entry, or the exit of the employee's open entry (the same open entry
 * dbFunctions.HayFichajeEntradaEmpleado looks for). It is written to PDA_FichajeEmpleado, sent
 * with EnviosWs.TransmitirFichajeEmpleado, and followed by the entry or exit questionnaire of
 * the types Term_FichjEntd_TipServ / Term_FichjSald_TipServ (ActivityResponderCuestionario).
 * With Term_FichjEmpld_MinIntervalo set, the server is asked first
 * (CleanTECWS.ExisteFichajeEmpleadoMinIntervalo); its answer comes back as the broadcast
 * ws_fichaje_min_intervalo, and FichjeMinIntervalo 1 (a clocking within those minutes) refuses
 * the clocking.
 */
public class FichajeEmpleadoActivity extends BaseActivity {
    protected static final int rqCode_Cuestionario = 4201;

    /** Each employee identifies himself (extra Identificar or kiosk mode). */
    protected boolean _identificar = false;
    protected boolean _modoKiosko = false;
    /** The employee shown; with _identificar, the last one identified. */
    protected int _codEmpleado = 0;
    protected boolean _cerrarAct = false;

    /** Employee whose clocking waits for the server's minimum-interval answer (0: none). */
    private int _codEmpldPendIntervalo = 0;

    private final SimpleDateFormat _dfHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    private final SimpleDateFormat _dfDia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

    private BroadcastReceiver bcReceiverMinIntervalo = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) return;
                int codEmpleado = intent.getIntExtra("CodigoEmpleado", 0);
                if (codEmpleado <= 0 || codEmpleado != _codEmpldPendIntervalo) return;
                _codEmpldPendIntervalo = 0;

                // 1: the server holds a clocking of this employee within the minimum interval.
                // 0 (none) and -1 (no answer) let the clocking go on.
                if (intent.getIntExtra("FichjeMinIntervalo", -1) == 1) {
                    MostrarMensaje(getResources().getString(R.string.msg_fichaje_min_intervalo));
                    getApp().SonidoAlarma();
                    return;
                }
                RegistrarFichaje(codEmpleado);
            } catch (Exception e) {
                getApp().Log().LogError("Error FichajeEmpleadoActivity.bcReceiverMinIntervalo.", e);
            }
        }
    };

    private NfcLeidoListener nfcListener = new NfcLeidoListener() {
        public void NfcLeido(String id, long ticks) {
            try {
                if (id == null || id.equals("")) return;
                IdentificarTarjeta(id);
            } catch (Exception e) {
                getApp().Log().LogError("Error FichajeEmpleadoActivity.NfcLeido.", e);
            }
        }
    };

    /** ActivityFichajeHuella identifies every employee. */
    protected boolean SiempreIdentificar() {
        return false;
    }

    /** Layout of this screen; ActivityFichajeHuella shows its own. */
    protected int Layout() {
        return R.layout.fichaje_empleado;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(Layout());

            _modoKiosko = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleadoKiosko);
            _identificar = _modoKiosko || SiempreIdentificar();
            if (getIntent() != null && getIntent().getBooleanExtra("Identificar", false))
                _identificar = true;

            if (!_identificar) {
                _codEmpleado = getApp().dbFunc().codEmpleado_Login();
                if (_codEmpleado <= 0) _codEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            }

            EditText txtPass = findViewById(R.id.txtPassEmpleado);
            if (txtPass != null && !_identificar) txtPass.setVisibility(View.GONE);

            Button btFichar = findViewById(R.id.btFichar);
            if (btFichar != null) {
                btFichar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_identificar) IdentificarPassword();
                        else Fichar(_codEmpleado);
                    }
                });
            }

            ImageButton btCancelar = findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { Salir(RESULT_CANCELED, null); }
                });
            }

            if (Build.VERSION.SDK_INT >= 34)
                registerReceiver(bcReceiverMinIntervalo, new IntentFilter("syrador.ad.cleantec.ws_fichaje_min_intervalo"), Context.RECEIVER_EXPORTED);
            else
                registerReceiver(bcReceiverMinIntervalo, new IntentFilter("syrador.ad.cleantec.ws_fichaje_min_intervalo"));

            getApp().addNfcLeidoListener(nfcListener);

            MostrarEmpleado();
            getApp().ActualizarPosicionGps();
        } catch (Exception e) {
            getApp().Log().LogError("Error " + getClass().getSimpleName() + ".onCreate.", e);
        }
    }

    @Override public void onResume() {
        super.onResume();
        try {
            // MainActivity reopens the screen the app was left on; the identifying variant has
            // its own name there.
            if (!_cerrarAct) {
                String nombre = getClass().getSimpleName();
                if (getClass().equals(FichajeEmpleadoActivity.class) && getIntent() != null && getIntent().getBooleanExtra("Identificar", false))
                    nombre = "FichajeEmpleadoActivity_Identif";
                SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                share.edit().putString("last_activity", nombre).apply();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error " + getClass().getSimpleName() + ".onResume.", e);
        }
    }

    @Override public void onDestroy() {
        try { unregisterReceiver(bcReceiverMinIntervalo); } catch (Exception e) { }
        try { getApp().removeNfcLeidoListener(nfcListener); } catch (Exception e) { }
        super.onDestroy();
    }

    protected void Salir(int resultado, Intent datos) {
        try {
            _cerrarAct = true;
            SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            share.edit().putString("last_activity", "").apply();
        } catch (Exception e) { }
        setResult(resultado, datos);
        if (Build.VERSION.SDK_INT >= 21) finishAndRemoveTask();
        else finish();
    }

    private void IdentificarPassword() {
        EditText txtPass = findViewById(R.id.txtPassEmpleado);
        if (txtPass == null) return;
        String pass = txtPass.getText().toString().trim();
        txtPass.setText("");
        if (pass.equals("")) return;
        Identificado(getApp().dbFunc().CodigoEmpleado_PassWord(pass));
    }

    private void IdentificarTarjeta(String tarjeta) {
        int cod = getApp().dbFunc().CodigoEmpleado_Tarjeta(tarjeta);
        // Outside identification a card only clocks the employee the screen was opened for.
        if (!_identificar && cod != _codEmpleado) cod = 0;
        Identificado(cod);
    }

    /** An identified employee clocks at once; 0 is an unknown password, card or finger. */
    protected void Identificado(int codEmpleado) {
        if (codEmpleado <= 0) {
            MostrarMensaje(getResources().getString(R.string.msg_empleado_no_identificado));
            getApp().SonidoAlarma();
            return;
        }
        _codEmpleado = codEmpleado;
        MostrarEmpleado();
        Fichar(codEmpleado);
    }

    /**
     * Asks the server about the minimum interval when the parameter is set and a server is
     * configured; the clocking then goes on from the broadcast. Otherwise it is recorded now.
     */
    protected void Fichar(int codEmpleado) {
        try {
            if (codEmpleado <= 0) {
                MostrarMensaje(getResources().getString(R.string.msg_indicar_empleado));
                return;
            }
            if (getApp().dbFunc().ValorDoubleParametro(SqlKeys.Term_FichjEmpld_MinIntervalo) > 0
                    && getApp().wsCl() != null && getApp().CheckInternet()) {
                _codEmpldPendIntervalo = codEmpleado;
                getApp().wsCl().ExisteFichajeEmpleadoMinIntervalo(codEmpleado);
                return;
            }
            RegistrarFichaje(codEmpleado);
        } catch (Exception e) {
            getApp().Log().LogError("Error FichajeEmpleadoActivity.Fichar.", e);
        }
    }

    /** The employee's open entry of the last 12 hours (HoraSalida empty), 0 if none. */
    protected int EntradaAbierta(int codEmpleado) {
        try {
            // The same window as dbFunctions.HayFichajeEntradaEmpleado: entries of the last 12 h
            // up to 5 min ahead. The values are the code and dates formatted here (the database
            // layer reads without parameters).
            Date ahora = new Date();
            String sql = " SELECT IdFichaje FROM PDA_FichajeEmpleado WHERE CodigoEmpleado = " + codEmpleado +
                    " AND HoraEntrada > '" + _dfHora.format(new Date(ahora.getTime() - 43200000L)) + "' " +
                    " AND HoraEntrada <= '" + _dfHora.format(new Date(ahora.getTime() + 300000L)) + "' " +
                    " AND HoraSalida IS NULL ORDER BY HoraEntrada DESC LIMIT 1 ";
            Integer id = getApp().dbHelp().ExecuteScalar_Int(sql);
            return id == null ? 0 : id;
        } catch (Exception e) {
            getApp().Log().LogError("Error FichajeEmpleadoActivity.EntradaAbierta.", e);
            return 0;
        }
    }

    /** Records the exit of the employee's open entry, or else a new entry. */
    protected boolean RegistrarFichaje(int codEmpleado) {
        try {
            Date ahora = new Date();
            int idSitio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodSitio);
            double lat = 0, lon = 0;
            if (getApp().UltPosGps() > 0 && (SystemClock.elapsedRealtime() - getApp().UltPosGps()) < (900 * 1001)) {
                lat = getApp().GpsLatitud();
                lon = getApp().GpsLongitud();
            }

            int idFichaje = EntradaAbierta(codEmpleado);
            boolean esSalida = idFichaje > 0;
            List<String> p = new ArrayList<>();

            if (esSalida) {
                p.add(_dfHora.format(ahora));
                p.add(String.valueOf(idSitio));
                p.add(String.valueOf(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjSald_TipServ)));
                p.add(String.valueOf(lat));
                p.add(String.valueOf(lon));
                p.add(String.valueOf(idFichaje));
                getApp().dbHelp().ExecuteNonQuery(" UPDATE PDA_FichajeEmpleado SET HoraSalida = ?, IdSitioSalida = ?, " +
                        " TipoServicio_Salida = ?, Sald_Latitud = ?, Sald_Longitud = ?, Traspasado = 0 WHERE IdFichaje = ? ", p);
            } else {
                p.add(String.valueOf(codEmpleado));
                p.add(_dfDia.format(ahora));
                p.add(String.valueOf(idSitio));
                p.add(_dfHora.format(ahora));
                p.add(String.valueOf(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjEntd_TipServ)));
                p.add(String.valueOf(lat));
                p.add(String.valueOf(lon));
                p.add(UUID.randomUUID().toString());
                getApp().dbHelp().ExecuteNonQuery(" INSERT INTO PDA_FichajeEmpleado ( CodigoEmpleado, CodigoTurno, Fecha, " +
                        " IdSitioEntrada, HoraEntrada, MotivoEntrada, TipoServicio, Entd_Latitud, Entd_Longitud, " +
                        " Traspasado, Serie, Numero, NumeroLinea, RowGuid ) VALUES ( ?, 0, ?, ?, ?, 0, ?, ?, ?, 0, '', 0, 0, ? ) ", p);
                Integer id = getApp().dbHelp().ExecuteScalar_Int(" SELECT MAX(IdFichaje) FROM PDA_FichajeEmpleado ");
                idFichaje = id == null ? 0 : id;
            }
            if (idFichaje <= 0) return false;

            getApp().SonidoBeep();
            MostrarMensaje(getResources().getString(esSalida ? R.string.msg_salida_registrada : R.string.msg_entrada_registrada)
                    + ": " + getApp().dbFunc().texto_Empleado(codEmpleado) + " "
                    + new SimpleDateFormat("HH:mm", Locale.FRANCE).format(ahora));

            getApp().ActualizarTransacionesPendientes();
            getApp().envWs().TransmitirFichajeEmpleado(idFichaje, true);

            ResponderCuestionario(idFichaje, esSalida);
            return true;
        } catch (Exception e) {
            getApp().Log().LogError("Error FichajeEmpleadoActivity.RegistrarFichaje.", e);
            return false;
        }
    }

    /** The entry or exit questionnaire of the clocking, when its service type has one. */
    private void ResponderCuestionario(int idFichaje, boolean esSalida) {
        int tipServ = getApp().dbFunc().ValorIntParametro(esSalida ? SqlKeys.Term_FichjSald_TipServ : SqlKeys.Term_FichjEntd_TipServ);
        if (tipServ <= 0) return;
        int codCuest = getApp().dbFunc().CodigoCuestionarioTipoServicio(tipServ);
        if (codCuest <= 0) return;

        Intent i = new Intent(this, ActivityResponderCuestionario.class);
        i.putExtra("CodigoCuestionario", codCuest);
        i.putExtra("IdFichaje", idFichaje);
        if (esSalida) i.putExtra("EsSalida", true);
        i.putExtra("ModoKiosko", _modoKiosko);
        startActivityForResult(i, rqCode_Cuestionario);
    }

    protected void MostrarEmpleado() {
        TextView lbEmpleado = findViewById(R.id.lbEmpleado);
        if (lbEmpleado == null) return;
        if (_codEmpleado > 0) lbEmpleado.setText(getApp().dbFunc().texto_Empleado(_codEmpleado));
        else lbEmpleado.setText("");
    }

    protected void MostrarMensaje(String texto) {
        TextView lbMensajes = findViewById(R.id.lbMensajes);
        if (lbMensajes != null) lbMensajes.setText(texto);
        else getApp().myToastShort(texto);
    }
}
