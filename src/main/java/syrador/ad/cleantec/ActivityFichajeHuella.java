package syrador.ad.cleantec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quanetia.android.core.interfaces.FingerprintListener;
import com.quanetia.android.core.sdk.service.FingerprintService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;

import org.koin.java.KoinJavaComponent;

import kotlin.Lazy;

/**
 * Fingerprint clocking terminal (MainActivity.MostrarFichajeHuella, request 4117; reopened by
 * MainActivity, RecibidorBoot and RecibidorAlarmFichajeHuellas while last_activity names it).
 * Every employee identifies himself: by finger on a device with a reader (the SDK's
 * FingerprintService, holding the enrolled templates), or by password or card as in
 * FichajeEmpleadoActivity, whose clocking it shares. The extra "Delay" waits a moment before
 * the reader is listened to, so the finger of the previous clocking is not read again.
 */
public class ActivityFichajeHuella extends FichajeEmpleadoActivity {
    private static final long DELAY_LECTOR_MS = 1500;

    private Lazy<IHardwareSource> _hardwZk = null;
    private boolean _lectorRegistrado = false;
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
        try {
            if (_lectorRegistrado) FingerprintService.INSTANCE.unregister();
        } catch (Exception e) { }
        super.onDestroy();
    }

    /** Listens to the SDK's reader when the device has one. */
    private void RegistrarLector() {
        try {
            if (isFinishing() || _lectorRegistrado) return;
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
