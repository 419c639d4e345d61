/*
 * Has the application's data cache reload products from the web service when the alarm broadcast
 * arrives. Any failure is logged through the application log, or to the system log when the
 * application object could not be obtained.
 */
package syrador.ad.cleantec;

import android.content.BroadcastReceiver;
import android.util.Log;

public class RecibidorAlarmWsProductos extends BroadcastReceiver {
    private android.content.Context mContext = null;
    private CleanTECApp _app = null;

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        try {
            mContext = context;
            _app = (CleanTECApp) mContext.getApplicationContext();

            // Aqui solo ejecutamos la actualización de los productos.
            _app.dtCache().CargarProductosWs();
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error RecibidorAlarmWsProductos.", ex);
            } else {
                Log.e("ERROR", "Error RecibidorAlarmWsProductos: " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }
}
