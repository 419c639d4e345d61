/*
 * Has the application re-check the position sending settings on any broadcast it receives.
 * Failures are logged through the application log, or to the system log if the application object
 * could not be obtained.
 */
package syrador.ad.cleantec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RecibidorPackage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CleanTECApp _app = null;
        try {
            _app = (CleanTECApp) context.getApplicationContext();

            _app.ComprobarParamEnvioPosicion();
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error RecibidorPackage.", ex);
            } else {
                Log.e("ERROR", "Error RecibidorPackage: " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }
}
