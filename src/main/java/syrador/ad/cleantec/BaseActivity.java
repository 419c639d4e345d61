/*
 * Provides the common base for the app's screens: it runs device checks on creation, translates
 * strings, runs a screensaver timer, builds tabs and shuts the app down. A stored parameter turns
 * the checks on: developer options, fake location, emulator and root, each with its own disable
 * parameter. A nonzero result logs, shows a toast and calls CerrarAplicacion, which stops services
 * and kills the process. The screensaver timer restarts on resume and on each touch, and is
 * cancelled on pause. The application object is cached in _app by getApp, and other members read
 * it directly.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.ViewPumpAppCompatDelegate;

import dev.b3nedikt.restring.Restring;
import dev.b3nedikt.reword.Reword;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Filled lazily by getApp; members that read this._app directly see null until getApp has run
     * once.
     */
    protected CleanTECApp _app = null;
    private AppCompatDelegate appCompatDelegate = null;
    protected TabHost mTabHost = null;
    /**
     * Maps each tab's page tag to the color resource NuevaPestana gave it; adding the same page
     * again replaces the earlier color.
     */
    protected HashMap<String, Integer> colores_pestanas = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception in the checks is logged with the third argument true and creation
        // continues, so checks after the failing one are not run.
        try {
            // Master switch: when this parameter is false, no check runs and FLAG_SECURE is not
            // set.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ActivarComprobacionesSeguridad)) {
                final String activity_name = this.getClass().getSimpleName();

                int opcles_desarrollador = getApp().opcionesDesarrolladorActivadas();

                if (getApp().logDebug()) {
                    getApp().Log().LogDebug("DBG." + activity_name + ".onCreate.opcionesDesarrolladorActivadas(" + String.valueOf(opcles_desarrollador) + ")");
                }

                // A nonzero code means the condition was found; the code goes into the error log
                // before the toast and the shutdown.
                if (opcles_desarrollador != 0) {
                    if (getApp().logDebug()) {
                        getApp().Log().LogDebug("DBG." + activity_name + ".onCreate.opcionesDesarrolladorActivadas(" + String.valueOf(opcles_desarrollador) + ")");
                    }

                    getApp().Log().LogError("Error BaseActivity.onCreate.opcionesDesarrolladorActivadas(" + String.valueOf(opcles_desarrollador) + ")", null);
                    String mensaje = getResources().getString(R.string.msg_opcionesdesarrolladoractivadas);
                    getApp().myToast(mensaje);

                    CerrarAplicacion();
                }

                // Skipped when either its own disable parameter or wsad_disable_gps is true;
                // this._app is already set by the getApp call above.
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DesactivarComprobacionSeguridad_UbicacionFalsa) &&
                        !this._app.dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_gps)) {
                    int ubicacion_falsa = getApp().ubicacionFalsa();

                    if (getApp().logDebug()) {
                        getApp().Log().LogDebug("DBG." + activity_name + ".onCreate.ubicacionFalsa(" + String.valueOf(ubicacion_falsa) + ")");
                    }

                    if (ubicacion_falsa != 0) {
                        getApp().Log().LogError("Error BaseActivity.onCreate.ubicacionFalsa(" + String.valueOf(ubicacion_falsa) + ")", null);
                        String mensaje = getResources().getString(R.string.msg_ubicacionfalsa);
                        getApp().myToast(mensaje);

                        CerrarAplicacion();
                    }
                }

                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DesactivarComprobacionSeguridad_Emulador)) {
                    int emulador_detectado = getApp().ejecutandoseEnEmulador();

                    if (getApp().logDebug()) {
                        getApp().Log().LogDebug("DBG." + activity_name + ".onCreate.ejecutandoseEnEmulador(" + String.valueOf(emulador_detectado) + ")");
                    }

                    if (emulador_detectado != 0) {
                        getApp().Log().LogError("Error BaseActivity.onCreate.ejecutandoseEnEmulador(" + String.valueOf(emulador_detectado) + ")", null);
                        String mensaje = getResources().getString(R.string.msg_ejecutandoseenemulador);
                        getApp().myToast(mensaje);

                        CerrarAplicacion();
                    }
                }

                // The root check is never done on ZK tablets
                boolean root_desactivado = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DesactivarComprobacionSeguridad_Root);
                if (this._app.EsTabletZk())
                    root_desactivado = true;

                if (!root_desactivado) {
                    int root_detectado = getApp().rootDetectado();

                    if (getApp().logDebug()) {
                        getApp().Log().LogDebug("DBG." + activity_name + ".nCreate.rootDetectado(" + String.valueOf(root_detectado) + ")");
                    }

                    if (root_detectado != 0) {
                        getApp().Log().LogError("Error BaseActivity.onCreate.rootDetectado(" + String.valueOf(root_detectado) + ")", null);
                        String mensaje = getResources().getString(R.string.msg_rootdetectado);
                        getApp().myToast(mensaje);

                        CerrarAplicacion();
                    }
                }

                // Passing FLAG_SECURE as both value and mask sets only that flag, which keeps
                // screenshots from capturing the window.
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DesactivarComprobacionSeguridad_Snapshots)) {
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE
                    );
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error BaseActivity.onCreate.", e, true);
        }
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Calling getApp here sets _app as soon as the delegate is first requested.
        getApp();
        // The wrapper is created once and reused, so Restring::wrapContext handles string lookups
        // for every later delegate call.
        if (this.appCompatDelegate == null) {
            this.appCompatDelegate = new ViewPumpAppCompatDelegate(
                    super.getDelegate(),
                    this,
                    Restring::wrapContext
            );
        }

        return this.appCompatDelegate;
    }

    /**
     * The screensaver opens after Term_MinutosSalvaPantallas minutes without a touch on a screen of
     * the app (none with Term_NoSalvaPantallas); each touch, and each return to a screen, starts the
     * count again.
     */
    private final Handler _hSalvaPantallas = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so removeCallbacks can cancel the same instance that postDelayed queued.
     */
    private final Runnable _abrirSalvaPantallas = () -> startActivity(new Intent(this, ActivitySalvaPantallas.class));

    @Override
    protected void onResume() {
        super.onResume();
        ContarSalvaPantallas();
    }

    @Override
    protected void onPause() {
        // Cancels the pending launch so the screensaver cannot open while this screen is not in
        // the foreground.
        _hSalvaPantallas.removeCallbacks(_abrirSalvaPantallas);
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ContarSalvaPantallas();
    }

    private void ContarSalvaPantallas() {
        try {
            // Clearing first keeps at most one launch pending, so each touch moves the deadline
            // instead of adding another one.
            _hSalvaPantallas.removeCallbacks(_abrirSalvaPantallas);
            int minutos = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_MinutosSalvaPantallas);
            // A value of 5 minutes posts 5 * 60000L = 300000 ms, and the long literal keeps large
            // values from overflowing int. Zero or a negative value turns it off, and the
            // screensaver screen never schedules itself.
            if (minutos > 0 && !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoSalvaPantallas) && !(this instanceof ActivitySalvaPantallas))
                _hSalvaPantallas.postDelayed(_abrirSalvaPantallas, minutos * 60000L);
        } catch (Exception e) {
            // On failure the timer stays cancelled and no screensaver is scheduled.
            getApp().Log().LogError("Error BaseActivity.ContarSalvaPantallas.", e);
        }
    }

    protected CleanTECApp getApp() {
        if (_app == null)
            _app = (CleanTECApp) getApplication();

        return _app;
    }

    /**
     * Re-applies the current translated strings to the views under the content root, for example
     * after Restring's strings change.
     */
    protected void RefrescaTraducciones() {
        Reword.reword(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Needs mTabHost set up by the subclass and _app already set. page is both the tab tag and the
     * translation key, and labelId is the content view. The return value is the new tab's index:
     * with two tabs already present, the third returns 3 - 1 = 2.
     */
    protected int NuevaPestana(String page, String tabSheet, int iconId, int colorId, int labelId) {
        String sheetname = this._app.GetTraduccion(page, tabSheet);
        TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec(page).setIndicator(this._app.createTabView(mTabHost.getContext(), sheetname, getResources().getDrawable(iconId))).setContent(labelId);

        this.mTabHost.addTab(tabSpec);

        int pos_pestana = mTabHost.getTabWidget().getChildCount() - 1;
        mTabHost.getTabWidget().getChildAt(pos_pestana).setBackgroundResource(colorId);

        this.colores_pestanas.put(page, colorId);

        return pos_pestana;
    }

    /**
     * The order matters: kiosk mode ends and services stop before DestruirObjetos releases the
     * app's objects, and the process is killed last.
     */
    public void CerrarAplicacion() {
        try {
            if (getApp().ServicioKioskoIniciado()) {
                getApp().DetenerModoKiosko();
            }

            if (getApp().isServiceRunning(Constantes.ServicioPosicion)) {
                Intent i = new Intent(getApplicationContext(), ServicioPosicion.class);
                i.setAction(Constantes.ServicioPosicion);
                getApplicationContext().stopService(i);
            }

            if (getApp().isServiceRunning(Constantes.ServicioFirebase)) {
                Intent i = new Intent(getApplicationContext(), ServicioFirebase.class);
                i.setAction(Constantes.ServicioFirebase);
                getApplicationContext().stopService(i);
            }

            getApp().DestruirObjetos();

            finish();
            setResult(Activity.RESULT_CANCELED);
            // Ends the process, so no code after this runs; if an earlier step throws, the error
            // is logged and the process stays alive.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            getApp().Log().LogError("Error BaseActivity.CerrarAplicacion.", e);
        }
    }
}
