package syrador.ad.cleantec;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Position service: while it runs, it listens to the GPS and network location providers and, on
 * each new fix, has the application take it (CleanTECApp.ActualizarPosicionGps, which tells the
 * screens with "posicion_actualizada"). On each tick of the position alarm (RecibidorAlarmEnvPosicion,
 * CleanTECApp.notifyTickEnviarPosicion) it keeps the app's position in PDA_PosicionesGps and sends the
 * kept positions to the server. Started and stopped by CleanTECApp.ComprobarParamEnvioPosicion
 * (parameter Term_FreqPosicionGps); stopped by CerrarAplicacion (action Constantes.ServicioPosicion).
 */
public class ServicioPosicion extends Service {
    // Intervalo mínimo entre lecturas
    private static final long MIN_TIEMPO_MS = 30000;
    private static final float MIN_DISTANCIA_M = 10;

    private LocationManager _lm = null;
    private final LocationListener _listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                ((CleanTECApp) getApplication()).ActualizarPosicionGps();
            } catch (Exception ex) {
                ((CleanTECApp) getApplication()).Log().LogError("Error ServicioPosicion.onLocationChanged.", ex);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    /** The position alarm's tick. */
    private final BroadcastReceiver _tick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EnviarPosicion();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filtro = new IntentFilter(Constantes.BROADCAST_TICK_ENVIAR_POSICION);
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(_tick, filtro, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(_tick, filtro);
    }

    /**
     * Keeps the app's last position (with the time it was taken) and sends every kept one
     * (ActualizarPosicionTerminal deletes each row once the server took it), so positions taken
     * without connection go out on a later tick.
     */
    private void EnviarPosicion() {
        CleanTECApp app = (CleanTECApp) getApplication();
        try {
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            if (app.UltPosGps() > 0 && app.GpsLatitud() != 0 && app.GpsLongitud() != 0) {
                Date fecha = new Date(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - app.UltPosGps()));
                List<byte[]> valores = new ArrayList<byte[]>();
                valores.add(String.valueOf(app.GpsLatitud()).getBytes(StandardCharsets.UTF_8));
                valores.add(String.valueOf(app.GpsLongitud()).getBytes(StandardCharsets.UTF_8));
                valores.add(formato.format(fecha).getBytes(StandardCharsets.UTF_8));
                app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_PosicionesGps (Latitud, Longitud, FechaHora) "
                        + "VALUES (CAST(? AS REAL), CAST(? AS REAL), CAST(? AS TEXT))", valores);
            }
            if (!app.CheckInternet()) return;
            for (rowTable r : app.dbHelp().ExecuteDataRows("SELECT IdPosicion, Latitud, Longitud, FechaHora FROM PDA_PosicionesGps ORDER BY IdPosicion")) {
                app.wsCl().ActualizarPosicionTerminal(r.getDouble("Latitud"), r.getDouble("Longitud"),
                        formato.parse(r.getString("FechaHora")), r.getInt("IdPosicion"));
            }
        } catch (Exception ex) {
            app.Log().LogError("Error ServicioPosicion.EnviarPosicion.", ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (_lm == null) {
                _lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                for (String proveedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (_lm.getAllProviders().contains(proveedor))
                        _lm.requestLocationUpdates(proveedor, MIN_TIEMPO_MS, MIN_DISTANCIA_M, _listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException ex) {
            // sin permiso de localización
            ((CleanTECApp) getApplication()).Log().LogError("Error ServicioPosicion.onStartCommand (permiso).", ex);
        } catch (Exception ex) {
            ((CleanTECApp) getApplication()).Log().LogError("Error ServicioPosicion.onStartCommand.", ex);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(_tick);
        } catch (Exception ignored) {
        }
        if (_lm != null) _lm.removeUpdates(_listener);
        _lm = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
