/*
 * Makes the application repeat its pending-services notification on each broadcast. The receiver
 * keeps no state beyond the last context and application object. Errors go to the application log
 * or, when that is unavailable, to the system log.
 */
package syrador.ad.cleantec;

import android.content.BroadcastReceiver;
import android.util.Log;

public class RecibidorRepetirNotifServcPend extends BroadcastReceiver {

    private android.content.Context mContext = null;
    private CleanTECApp _app = null;

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        try {
            mContext = context;
            _app = (CleanTECApp) mContext.getApplicationContext();

            _app.RepetirNotificacion_ServiciosPendientes();

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error RecibidorRepetirNotifServcPend.", ex);
            } else {
                Log.e("ERROR", "Error RecibidorRepetirNotifServcPend: " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }
}
