/*
 * Handles Firebase Cloud Messaging callbacks. A "cmd" value in the data payload goes to the
 * application's database functions, and a notification's title and body are joined into one status
 * notification. A new token triggers the application's token update. Exceptions in either callback
 * are logged instead of propagating.
 */
package syrador.ad.cleantec;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ServicioFirebase extends FirebaseMessagingService {

    private static final String TAG = "ServicioFirebase";

    private CleanTECApp _app = null;
    /**
     * Caches the application on first use; the cast throws if the application is not a
     * CleanTECApp.
     */
    private CleanTECApp getApp(){
        if(_app == null)
            _app = (CleanTECApp)getApplication();
        return _app;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Comando enviado en los datos del mensaje
            if (remoteMessage.getData() != null && remoteMessage.getData().get("cmd") != null){
                String cmd_json = remoteMessage.getData().get("cmd");
                getApp().dbFunc().ProcesarComandoFirebase(cmd_json);
            }

            if (remoteMessage.getNotification() != null) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();

                // Title "Aviso" and body "Hola" give "Aviso - Hola"; an empty title with body
                // "Hola" gives " - Hola"; both empty leave "" and nothing is shown.
                if( (title == null) || (title.length() <= 0) )
                    title = "";
                if( (body != null) && (body.length() > 0) )
                    title += " - " + body;

                if(title.length() > 0){
                    getApp().LanzarNotificacionEstado(title, true);
                }
            }

        }catch (Exception ex){
            getApp().Log().LogError("Error " + TAG + ".onMessageReceived.", ex, true);
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            // The received token is not passed on.
            getApp().ActualizarTokenFirebase();
        }catch (Exception ex){
            getApp().Log().LogError("Error " + TAG + ".onNewToken.", ex,true);
        }
    }
}
