/*
 * Brings the fingerprint clock-in screen back to the front when an alarm fires. This needs the
 * terminal to be set up for fingerprint or kiosk employee clock-in, and that screen to be the last
 * one stored under last_activity in the default shared preferences. isInBackground chooses the
 * path: in the background MainActivity is started in a new task. In the foreground it is reordered
 * to the front, unless the current top activity is one of four screens left undisturbed. After
 * either start, a msg_fichaje_huellas broadcast is sent through the application.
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

public class RecibidorAlarmFichajeHuellas extends BroadcastReceiver {
    private CleanTECApp _app = null;
    /**
     * This field is only ever false in this class; when true it skips the last_activity check in
     * both paths.
     */
    private boolean _testReceiver = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context != null) {
                _app = (CleanTECApp) context.getApplicationContext();
                if (_app.logDebug() && Build.MODEL.indexOf("BM7550") >= 0) {
                    _app.Log().LogDebug("DBG.RecibidorAlarmFichajeHuellas.Init;");
                }

                // Either parameter enables the restore; with both false only the debug log and the
                // final pause run.
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleadoKiosko)) {
                    if (isInBackground(context)) {
                        // se obliga a restaurar la aplicación si se estaba visualizando la pantalla de fichar, aunque se la haya recibido de HOME.
                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        String last_activity_name = mPrefs.getString("last_activity", "");
                        if (last_activity_name.equals("ActivityFichajeHuella") || _testReceiver) {
                            // Al lanzarlo se le indica que pantalla queremos visualizar.
                            Intent itAct1 = new Intent(context, MainActivity.class);
                            itAct1.putExtra("FichajeHuellas", true);
                            // NEW_TASK is needed because the start comes from a receiver context,
                            // not an activity. SINGLE_TOP reuses MainActivity if it is already on
                            // top of its task.
                            itAct1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            context.startActivity(itAct1);
                            Thread.sleep(350);
                            Intent intent2 = new Intent("syrador.ad.cleantec.msg_fichaje_huellas");
                            _app.sendBroadcast(intent2);
                        }
                    } else {
                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        String last_activity_name = mPrefs.getString("last_activity", "");
                        if (last_activity_name.equals("ActivityFichajeHuella") || _testReceiver) {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            // Reads the class name of the top activity of the most recent task. If
                            // the list comes back empty, get(0) throws and the outer catch logs
                            // it.
                            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                            String currentActivityName = cn.getClassName();

                            // Each name matches either exactly or when it appears after a dot, so
                            // both "ActivityLTabla" and "syrador.ad.cleantec.ActivityLTabla"
                            // count. If any of the four screens is on top, nothing is restored.
                            boolean isPantallaRestaurable = !(currentActivityName.equals("ActivitySalvaPantallas") || currentActivityName.indexOf(".ActivitySalvaPantallas") > 0 || currentActivityName.equals("ActivityLTabla") || currentActivityName.indexOf(".ActivityLTabla") > 0 || currentActivityName.equals("ActivityResponderCuestionario") || currentActivityName.indexOf(".ActivityResponderCuestionario") > 0 || currentActivityName.equals("ActivityFichajeHuella") || currentActivityName.indexOf(".ActivityFichajeHuella") > 0);

                            if (isPantallaRestaurable) {
                                Intent itAct1 = new Intent(context, MainActivity.class);
                                itAct1.putExtra("FichajeHuellas", true);
                                // REORDER_TO_FRONT brings an existing MainActivity instance
                                // forward instead of creating another.
                                itAct1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(itAct1);
                                Thread.sleep(350);
                                Intent intent2 = new Intent("syrador.ad.cleantec.msg_fichaje_huellas");
                                _app.sendBroadcast(intent2);
                            }
                        }
                    }
                }
                if (_app.logDebug() && Build.MODEL.indexOf("BM7550") >= 0) {
                    _app.Log().LogDebug("DBG.RecibidorAlarmFichajeHuellas.Fin;");
                }
            }
            Thread.sleep(1500);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error RecibidorAlarmFichajeHuellas.", ex);
            } else {
                Log.e("ERROR", "Error RecibidorAlarmFichajeHuellas: " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }

    /**
     * Reports whether this app is not in the foreground, and any exception counts as background.
     * Before API 21 it compares the package of the top task's top activity with this package. From
     * API 21 it checks only the first running process with foreground importance: if that process
     * is named after this package the app is in the foreground. Otherwise, or when there is no
     * foreground process, the app is in the background.
     */
    private boolean isInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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
