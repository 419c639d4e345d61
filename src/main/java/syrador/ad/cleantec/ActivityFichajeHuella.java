package syrador.ad.cleantec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import com.quanetia.android.core.interfaces.FingerprintListener;
import com.quanetia.android.core.sdk.service.FingerprintService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;

import org.koin.java.KoinJavaComponent;

import kotlin.Lazy;

/**
 * Fingerprint clocking terminal (MainActivity.MostrarFichajeHuella, request 4117; reopened by
 * MainActivity, RecibidorBoot and RecibidorAlarmFichajeHuellas while last_activity names it).
 * Every employee identifies himself: by finger on a device with a reader (the SDK's
 * FingerprintService, holding the enrolled templates; on the BM7500/BM7550 their own Pelnofen
 * reader, CleanTECApp.mFScanner), or by password or card as in
 * FichajeEmpleadoActivity, whose clocking it shares. The extra "Delay" waits a moment before
 * the reader is listened to, so the finger of the previous clocking is not read again.
 */
public class ActivityFichajeHuella extends FichajeEmpleadoActivity {
    private static final long DELAY_LECTOR_MS = 1500;

    private Lazy<IHardwareSource> _hardwZk = null;
    private boolean _lectorRegistrado = false;
    /** The Pelnofen reader is read while set (cleared when the screen closes). */
    private volatile boolean _leerHuellas = false;
    private final Handler _handler = new Handler(Looper.getMainLooper());

    @Override protected boolean SiempreIdentificar() {
        return true;
    }

    @Override protected int Layout() {
        return R.layout.fichaje_huella;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            boolean delay = getIntent() != null && getIntent().getBooleanExtra("Delay", false);
            if (delay) {
                _handler.postDelayed(new Runnable() {
                    @Override public void run() { RegistrarLector(); }
                }, DELAY_LECTOR_MS);
            } else {
                RegistrarLector();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFichajeHuella.onCreate.", e);
        }
    }

    @Override public void onDestroy() {
        _handler.removeCallbacksAndMessages(null);
        _leerHuellas = false;
        try {
            if (_lectorRegistrado) FingerprintService.INSTANCE.unregister();
        } catch (Exception e) { }
        super.onDestroy();
    }

    /** Reads the BM7500/BM7550's own reader, else listens to the SDK's when the device has one. */
    private void RegistrarLector() {
        try {
            if (isFinishing() || _lectorRegistrado || _leerHuellas) return;
            if (getApp().mFScanner() != null) {
                _leerHuellas = true;
                new Thread(this::LeerHuellas, "ActivityFichajeHuella.LeerHuellas").start();
                return;
            }
            _hardwZk = KoinJavaComponent.inject(IHardwareSource.class);
            if (_hardwZk.getValue().deviceHasFP()) {
                CargarHuellas();
                FingerprintService.INSTANCE.setListener(fpListener);
                FingerprintService.INSTANCE.register();
                _lectorRegistrado = true;
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFichajeHuella.RegistrarLector.", e);
        }
    }

    /**
     * Reads the Pelnofen reader as MainActivity.LeerHuella does (capture until a finger, extract,
     * identify among the templates CleanTECApp.Actualiza_FingerPrintDb_Hilo loaded, the employee
     * from Relacion_Huellas_FpDb), each finger clocking its employee, until the screen closes.
     */
    private void LeerHuellas() {
        FingerprintScanner lector = getApp().mFScanner();
        lector.prepare();
        while (_leerHuellas) {
            try {
                Result captura = lector.capture();
                if (captura.error != 0) continue; // -2005: sin dedo
                Result caract = Bione.extractFeature((FingerprintImage) captura.data);
                int idHuella = caract.error == 0 ? Bione.identify((byte[]) caract.data) : -1;
                int codEmpleado = 0;
                for (rowTable fila : getApp().dbHelp().ExecuteDataRows(" SELECT IdHuella, CodigoEmpleado FROM Relacion_Huellas_FpDb "))
                    if (idHuella >= 0 && fila.getInt("IdHuella") == idHuella) codEmpleado = fila.getInt("CodigoEmpleado");
                final int cod = codEmpleado;
                _handler.post(new Runnable() {
                    @Override public void run() { Identificado(cod); }
                });
            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityFichajeHuella.LeerHuellas.", e);
            }
        }
        lector.finish();
    }

    /**
     * The enrolled templates (Empleados_Huellas) loaded in the SDK's reader, each under
     * "employee_finger": ActivityRegistrarHuella keeps none there, and the Pelnofen reader's own
     * load (CleanTECApp.Actualiza_FingerPrintDb_Hilo) does not serve this one.
     */
    private void CargarHuellas() {
        try {
            for (rowTable fila : getApp().dbHelp().ExecuteDataRows(
                    " SELECT CodigoEmpleado, NumeroHuella, DatosHuella FROM Empleados_Huellas WHERE DatosHuella <> '' AND Borrado = 0 ")) {
                FingerprintService.INSTANCE.load(fila.getInt("CodigoEmpleado") + "_" + fila.getInt("NumeroHuella"), fila.getString("DatosHuella"));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFichajeHuella.CargarHuellas.", e);
        }
    }

    private final FingerprintListener fpListener = new FingerprintListener() {
        @Override
        public void onFingerprintPressed(String fpData, String tplForCapture, int width, int height) {
            try {
                if (tplForCapture == null || tplForCapture.trim().equals("")) return;
                final int codEmpleado = CodigoEmpleadoHuella(FingerprintService.INSTANCE.identify(tplForCapture));
                _handler.post(new Runnable() {
                    @Override public void run() { Identificado(codEmpleado); }
                });
            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityFichajeHuella.onFingerprintPressed.", e);
            }
        }
    };

    /**
     * The employee code of the key a template is loaded under: the code itself, or the code
     * before "_" when the key also names the finger. 0 when the finger is unknown.
     */
    static int CodigoEmpleadoHuella(String clave) {
        if (clave == null) return 0;
        String cod = clave.trim();
        int ix = cod.indexOf('_');
        if (ix > 0) cod = cod.substring(0, ix);
        try {
            return Integer.parseInt(cod);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override public void onBackPressed() {
        Salir(RESULT_CANCELED, new Intent().putExtra("resetnfc", false));
    }
}
