/*
 * Refreshes pending-service cache data through the application object when an alarm fires, then
 * re-arms the alarm. A timestamp kept by the application, measured on elapsedRealtime, throttles
 * the refresh: an arrival closer than half the interval to the last run only re-arms. The interval
 * in minutes, from Get_minCacheSPend, is read once per arrival. It drives both the throttle and
 * the next alarm, and a value of zero or less disables both.
 */
package syrador.ad.cleantec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public class RecibidorAlarmCacheServPend extends BroadcastReceiver {
    private CleanTECApp _app = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Log.v("syrador.ad.cleantec", "RecibidorAlarmCacheServPend");

            if (context != null) {
                _app = (CleanTECApp) context.getApplicationContext();
                if (_app.logDebug() && Build.MODEL.indexOf("BM7550") >= 0) {
                    _app.Log().LogDebug("DBG.RecibidorAlarmCacheServPend.Ini;");
                }
                boolean noEjecutar = false;

                long lastAlm = _app.get_Last_RecibidorAlarmCachePend();
                int minCacheSPend = _app.Get_minCacheSPend();

                // Evita lanzarse dos veces en menos de la mitad del tiempo
                if (lastAlm > 0 && minCacheSPend > 0) {
                    // Counts whole minutes since the last run. With an interval of 10 and a last
                    // run 4 minutes ago, tdif is 4, which is below 10/2 = 5, so the refresh is
                    // skipped. Any gap under one minute gives 0 and is skipped too.
                    long tdif = (SystemClock.elapsedRealtime() - lastAlm) / 1000 / 60; // 1000 = ms --> segund 60' -> minutos
                    if (tdif < minCacheSPend / 2 || tdif <= 0) {
                        noEjecutar = true;
                    }
                }

                if (!noEjecutar) {
                    // The timestamp is stored before the refresh, so a refresh that throws still
                    // counts as a run for the throttle.
                    _app.Set_Last_RecibidorAlarmCachePend(SystemClock.elapsedRealtime());
                    try {
                        _app.ActualizarDatosCacheServPend();
                    } catch (Exception exAct) {
                        _app.Log().LogError("Error RecibidorAlarmCacheServPend.", exAct);
                    }
                }

                if (_app.logDebug() && Build.MODEL.indexOf("BM7550") >= 0) {
                    _app.Log().LogDebug("DBG.RecibidorAlarmCacheServPend.Fin;");
                }

                // Re-arming happens whether or not the refresh ran, and before API 23 nothing is
                // scheduled from here. Cancelling the PendingIntent for the same receiver and
                // request code 0 replaces any pending alarm. The next alarm fires the interval
                // after the current wall-clock time, for example 15 minutes gives 900000 ms.
                if (minCacheSPend > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Se cancela el Schedule y se vuelve a lanzar.
                    Intent i = new Intent(context.getApplicationContext(), RecibidorAlarmCacheServPend.class);
                    PendingIntent pi;
                    // From API 31 a mutability flag is required, so the intent is made immutable
                    // and updated in place.
                    if (Build.VERSION.SDK_INT >= 31) {
                        pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, 0);
                    }
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (minCacheSPend * 60 * 1000), pi);
                }
            }
            Thread.sleep(1500);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error RecibidorAlarmCacheServPend.", ex);
            } else {
                Log.e("ERROR", "Error RecibidorAlarmCacheServPend: " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }
}
