/*
 * Broadcast receiver that refreshes the app's cached data from the web service, at most once per
 * half of a configured number of hours. It reads the time of the last run from the app and skips
 * when that run is too recent or when there is no internet. Otherwise it records the new time and
 * pulls the terminal parameters and the cache data, plus the cache files when a zone code
 * parameter is set. Debug lines are written only when debug logging is on and the model or tablet
 * check matches.
 */
package syrador.ad.cleantec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public class RecibidorAlarmCache extends BroadcastReceiver {

    private CleanTECApp _app = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            if (context != null) {
                _app = ((CleanTECApp)context.getApplicationContext());
                if (_app.logDebug() && (Build.MODEL.indexOf("BM7550") >= 0 || _app.EsTabletZk())) _app.Log().LogDebug("DBG.RecibidorAlarmCache.Init;");

                long lastRecibidorAlarm = _app.get_Last_RecibidorAlarmCache();
                if (lastRecibidorAlarm > 0) {
                    int maxHoras = _app.Get_MaxHorasCache();
                    // A missing or non-positive setting defaults to 24 hours, which gives a
                    // 12-hour minimum gap.
                    if (maxHoras <= 0) maxHoras = 24;
                    // Horas transcurridas desde la última actualización
                    long diff = (SystemClock.elapsedRealtime() - lastRecibidorAlarm) / 1000 / 60 / 60 ;
                    if (diff < (maxHoras / 2)) {
                        return;
                    }
                }

                boolean movilConectado = _app.CheckInternet();
                if (!movilConectado) {
                    if (_app.logDebug() && (Build.MODEL.indexOf("BM7550") >= 0 || _app.EsTabletZk())) _app.Log().LogDebug("DBG.RecibidorAlarmCache.Sin Conexión;");
                    return;
                }
                // Stamped before the refresh calls, so a refresh that throws still counts as a run
                // and the next attempt waits the full gap.
                _app.Set_Last_RecibidorAlarmCache(SystemClock.elapsedRealtime());
                // Both sets of terminal parameters are fetched before the cache data is refreshed.
                _app.wsCl().ParametrosXmlTerminal();
                _app.wsCl().ParametrosTerminal();
                _app.ActualizarDatosCache();
                // The file cache is refreshed only when this parameter has a non-empty value.
                if (_app.dbFunc().ValorParametro("wsad_skpl_codigozonaplagas").length() > 0) {
                    _app.ActualizarDatosCacheFicheros();
                }
            }
            if (_app.logDebug() && (Build.MODEL.indexOf("BM7550") >= 0 || _app.EsTabletZk())) _app.Log().LogDebug("DBG.RecibidorAlarmCache.Fin;");
            // onReceive runs on the main thread, so this blocks it for 1.5 s before returning.
            Thread.sleep(1500);
        }
        catch (Exception e) {
            // Without an app object, the error goes only to logcat and standard output.
            if (_app != null)
            {
                _app.Log().LogError("Error RecibidorAlarmCache.", e);
            }
            else {
                Log.e("ERROR", "Error RecibidorAlarmCache: " + e.toString());
                System.out.println("Se ha producido un error");
            }
        }

    }
}
