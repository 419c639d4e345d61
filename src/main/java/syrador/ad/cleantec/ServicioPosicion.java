package syrador.ad.cleantec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

/**
 * Position service: while it runs, it listens to the GPS and network location providers and, on
 * each new fix, has the application take it (CleanTECApp.ActualizarPosicionGps, which tells the
 * screens with "posicion_actualizada"). Stopped by CerrarAplicacion (action Constantes.ServicioPosicion).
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
        if (_lm != null) _lm.removeUpdates(_listener);
        _lm = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
