/*
 * Asks the application to restart itself whenever the broadcast arrives with a context, and does
 * nothing when the context is null. Any failure is logged through the application log or, without
 * it, the system log.
 */
package syrador.ad.cleantec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RecibidorReiniciarApp extends BroadcastReceiver {
    private CleanTECApp _app = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            try {
                _app = (CleanTECApp) context.getApplicationContext();
                _app.ReIniciarAplicacion();
            } catch (Exception ex) {
                if (_app != null) {
                    _app.Log().LogError("Error RecibidorReiniciarApp.", ex);
                } else {
                    Log.e("ERROR", "Error RecibidorReiniciarApp: " + ex.toString());
                    System.out.println("Se ha producido un error");
                }
            }
        }
    }
}
