/*
 * Forwards to ServicioModActivity and shows no UI of its own. resolveIntent reads Serie, Numero
 * and NumeroServicio from the extras and starts ServicioModActivity in a new task with Completado
 * = 1. onCreate then finishes the activity at once, while onNewIntent repeats the forwarding for
 * intents delivered to an existing instance. The other lifecycle overrides only call super.
 */
package syrador.ad.cleantec;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

public class ActivityServicioCompletado extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if ((!_app.EsTabletHuellas()) && (!_app.EsTabletZk()) && (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)))
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Forwarding happens before finish, so the target activity is launched even though
            // this one closes immediately.
            resolveIntent(getIntent());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            else
                finish();
        } catch (Exception ex) {
            // The null check keeps the error handler itself from throwing when _app is not set.
            if (_app != null)
                _app.Log().LogError("Error ActivityServicioCompletado.onCreate.", ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // resolveIntent reads its extras from getIntent(), so setIntent must run first, or the
        // older intent's extras would be forwarded.
        setIntent(intent);
        resolveIntent(intent);
    }


    // Abre ServicioModActivity con el servicio recibido en los extras, marcado como completado.
    private void resolveIntent(Intent intent) {
        // Check for NULL.
        if (intent == null)
            return;

        try {
            // Get Serie + NumDoc + Servicio.
            final Bundle extras = getIntent().getExtras();
            // All three keys must be present; otherwise nothing is started. getInt returns 0 for a
            // key whose value is not an int.
            if ((extras != null) && extras.containsKey("Serie") && extras.containsKey("Numero") && extras.containsKey("NumeroServicio")) {
                String cSerie = extras.getString("Serie");
                int iNumero = extras.getInt("Numero");
                int iServicio = extras.getInt("NumeroServicio");

                Intent myIntent = new Intent(getApplicationContext(), ServicioModActivity.class);
                myIntent.putExtra("Serie", cSerie);
                myIntent.putExtra("Numero", iNumero);
                myIntent.putExtra("NumeroServicio", iServicio);

                // Opens the target with Completado = 1, which marks the service as completed.
                myIntent.putExtra("Completado", 1);

                // These flags start the target in a fresh, cleared task. NEW_TASK is required when
                // launching from the application context rather than from an activity.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(myIntent);
            }
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityServicioCompletado.resolveIntent.", ex);
        }
    }
}
