/*
 * Turns device broadcasts into rows of the Eventos_Dispositivo table, then asks the application to
 * transmit the stored events. Shutdown, airplane mode changes, low battery and connectivity
 * changes each map to an event text, and an empty text means nothing is stored or sent. Losing the
 * connection is recorded as Sin Conexion every time. Gaining one is recorded only when the latest
 * connection-related row is Sin Conexion.
 */
package syrador.ad.cleantec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecibidorEventosDispositivo extends BroadcastReceiver {
    private CleanTECApp app = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            app = (CleanTECApp) context.getApplicationContext();

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // This text is kept only for a connectivity change with no connected active network.
            String estrEvento = "Sin Conexion";
            if (intent != null) {
                if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    estrEvento = "apagar";
                } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    // Reads the global setting: 0 means off and is also the value used when the
                    // setting is missing.
                    int valor = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
                    if (valor != 0) {
                        estrEvento = "modoAvion";
                        estrEvento += " encendido";
                    } else {
                        estrEvento = "modoAvion";
                        estrEvento += " apagado";
                    }
                } else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                    estrEvento = "bateria baja";
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // Comprobamos si tenemos conexión a la redes
                    if (networkInfo != null && networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            estrEvento = "Conexion Ethernet";
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            estrEvento = "Conexion WIFI";
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            estrEvento = "Conexion Datos";
                        } else {
                            estrEvento = "";
                        }
                        // También depende de que estemos saliendo del estado "Sin Conexión", no de que cambiemos de Datos a WiFi por ejemplo.
                        String _estratemp = app.dbHelp().ExecuteScalar_String("select evento from Eventos_Dispositivo where evento like '%Conexion%' order by fecha desc LIMIT 1;", estrEvento);
                        if (!_estratemp.equals("Sin Conexion")) {
                            estrEvento = "";
                        }
                    }
                } else {
                    estrEvento = "";
                }
            } else {
                estrEvento = "";
            }

            if (!estrEvento.equals("")) {
                // The timestamp is formatted as yyyy-MM-dd HH:mm:ss in the device's default time
                // zone; the French locale only fixes the formatting symbols.
                SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                Date ahora = new Date();
                app.dbHelp().ExecuteNonQuery("insert into Eventos_Dispositivo (evento, fecha) values ('" + estrEvento + "',  '" + formatoFecha.format(ahora) + "')");
                app.envWs().TransmitirEventosDispositivo();
            }
        } catch (Exception ex) {
            if (app != null) {
                app.Log().LogError("Error " + getClass().getName() + ": ", ex);
            } else {
                Log.e("ERROR", "Error " + getClass().getName() + ": " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }
}
