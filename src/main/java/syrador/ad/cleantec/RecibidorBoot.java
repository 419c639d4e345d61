/*
 * For every broadcast it receives, re-checks the position sending settings, relays screen on and
 * off as the app's own screen_on and screen_off broadcasts, and calls BugReport. It then opens
 * MainActivity in a clock-in mode in two cases. The first is an application not yet started, with
 * fingerprint clock-in on certain terminal models or kiosk employee clock-in. The second is an
 * application already started but in the background, with the fingerprint screen stored as the
 * last activity.
 */
package syrador.ad.cleantec;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class RecibidorBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CleanTECApp _app = null;
        try {
            Log.i("syrador.ad.cleantec", "BroadcastReceiver.RecibidorBoot;");
            _app = (CleanTECApp) context.getApplicationContext();

            _app.ComprobarParamEnvioPosicion();

            if (intent != null) {
                // Only these two actions are relayed; other actions fall through to the checks
                // below.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    _app.sendBroadcast(new Intent("syrador.ad.cleantec.screen_on"));
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    _app.sendBroadcast(new Intent("syrador.ad.cleantec.screen_off"));
                }
            }

            _app.BugReport();

            // Si la aplicación no está iniciada, se arranca directamente en la pantalla de fichaje.
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella) && !_app.AplicacionIniciada()) {
                // Solo en determinados modelos de terminal
                String modelo = Build.MODEL;
                // Build.MODEL must contain one of these substrings. On any other model the
                // fingerprint setting starts nothing, and because of the else-if the kiosk branch
                // is not tried either.
                if (modelo.indexOf("BM7500") >= 0 || modelo.indexOf("BM7550") >= 0 || modelo.indexOf("QuaneTia") >= 0) {
                    Intent oIntent = new Intent(context, MainActivity.class);
                    oIntent.putExtra("FichajeHuellas", true);
                    oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(oIntent);
                }
            } else if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleadoKiosko) && !_app.AplicacionIniciada()) {
                // Kiosk mode alone is not enough; employee clock-in must also be enabled for the
                // employee screen to open.
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)) {
                    Intent oIntent = new Intent(context, MainActivity.class);
                    oIntent.putExtra("FichajeEmpleado", true);
                    oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(oIntent);
                }
            }

            // Si la última actividad visible era la de fichaje y la aplicación está en segundo plano, se restaura.
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella) && _app.AplicacionIniciada() && isInBackground(context)) {
                SharedPreferences mPrefs;
                mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String last_activity_name = mPrefs.getString("last_activity", "");
                if (last_activity_name.equals("ActivityFichajeHuella")) {
                    Intent oIntent = new Intent(context, MainActivity.class);
                    oIntent.putExtra("FichajeHuellas", true);
                    // SINGLE_TOP reuses MainActivity when it is already on top of its task instead
                    // of stacking a new copy.
                    oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(oIntent);
                }
            }
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error RecibidorBoot.", ex);
            } else {
                Log.e("ERROR", "Error RecibidorBoot: " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }

    /**
     * Same test as in the fingerprint alarm receiver, and any exception counts as background.
     * Before API 21 the top task's package is compared with this package. From API 21 only the
     * first process with foreground importance is checked against this package, and having no such
     * process means background.
     */
    private boolean isInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                String currentPackageName = cn.getPackageName();
                if (!context.getApplicationContext().getPackageName().equals(currentPackageName)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                String pn = context.getApplicationContext().getPackageName();
                java.util.List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (appProcess.processName.equals(pn)) {
                            return false;
                        }
                        // Solo se comprueba el primer proceso en primer plano
                        break;
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            return true;
        }
    }
}
