/*
 * Tells the application to send a position each time the alarm fires, then arms the next alarm, so
 * the chain continues only while each firing re-arms it. The gap comes from Get_freqEvnPos in
 * minutes. It is read at every firing, so a changed setting applies from the next alarm.
 */
package syrador.ad.cleantec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class RecibidorAlarmEnvPosicion extends BroadcastReceiver {
    private android.content.Context mContext = null;
    private CleanTECApp _app = null;

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        try {
            mContext = context;
            _app = (CleanTECApp) mContext.getApplicationContext();

            // Se avisa al evento.
            try {
                // Wrapped separately so that a failure to notify still lets the alarm be re-armed.
                _app.notifyTickEnviarPosicion();
            } catch (Exception ex) {
                _app.Log().LogError("Error RecibidorAlarmEnvPosicion.", ex);
            }

            // Se vuelve a programar la alarma.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Antes de lanzar otra alarma se cancela
                Intent i = new Intent(mContext.getApplicationContext(), RecibidorAlarmEnvPosicion.class);
                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= 31) {
                    pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, 0);
                }
                AlarmManager am = (AlarmManager) mContext.getSystemService(android.content.Context.ALARM_SERVICE);
                // Cancelling the same broadcast PendingIntent first leaves a single pending alarm.
                // From API 31 the PendingIntent must be immutable, and before API 23 no new alarm
                // is set here.
                am.cancel(pi);
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (_app.Get_freqEvnPos() * 60 * 1000), pi);
            }
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error RecibidorAlarmEnvPosicion.", ex);
            } else {
                Log.e("ERROR", "Error RecibidorAlarmEnvPosicion: " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }
}
