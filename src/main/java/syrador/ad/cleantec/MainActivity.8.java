package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Locale;

///
/// MENU ACTIVITY (COMANDERA)
///
public class MainActivity extends BaseActivity {

    private boolean _act_ModServ = false;       // Ventana Modificar Servicios activa
    private boolean _act_ServPend = false;      // Ventana Servicios Pendientes activa
    private CleanTECApp _app = null;
    private boolean _actModServIni = false;     // Ventana Modificación Servicios IniciarActivity activa
    /**
     * A value of 0 means no delivery service type is configured. It is set only by
     * ComprobarBotonEntregaProductos.
     */
    private int _tipServ_EntgProd = 0;          // Tipo servicio para entregar productos
    private String _logoApp = "";               // Configuración logo de la aplicación
    private String _logoMd5 = "";               // MD5 del logo utilizado
    /**
     * A value of -1 means no first click is pending. It holds an elapsedRealtime value in
     * milliseconds.
     */
    private long _tClickLbImei = -1;            // Al hacer clic 1 vez, val SystemClock.elapsedRealtime(), para comprobar que hace doble click en el texto del imei
    private boolean _bloqAccSinFichEmpl = false;// Si está habilitado, solo permitir acceder a los procesos si el empleado tiene un fichaje activo
    private boolean _conFichjEntd = false;      // Si se obtuvo el último fichaje Entd de la BBDD Remota
    private String _url_web = "";

    /// COMPROBAR QUE APARECEN LOS BOTONES NECESARIOS DEPENDIENDO DE LOS PARÁMETROS DE CONFIGURACIÓN
    /// Buscar parámetros con el nombre Term_xxxx para ver la relación entre parámetros y botónes
    private void ComprobarBotonHistFichajes() {
        try {
            Button btHistFichj = (Button) findViewById(R.id.btLHistFichj);
            // Layouts without this button are skipped.
            if (btHistFichj == null)
                return;

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo) &&
                getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPartesTrabajo)) {
                // When access is locked to employees with an active clock-in and no clock-in entry
                // was obtained, the button stays hidden even if both parameters are on.
                if (_bloqAccSinFichEmpl && !_conFichjEntd)
                    btHistFichj.setVisibility(View.GONE);
                else
                    btHistFichj.setVisibility(View.VISIBLE);
            } else
                btHistFichj.setVisibility(View.GONE);

            // This start-option check runs last so it can only hide the button, overriding
            // whatever the parameters decided above.
            if (!getApp().dbFunc().OpcionInicio_Habilitada("HistoricoFichajes"))
                btHistFichj.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonHistFichajes.", ex, true);
        }
    }

    private void ComprobarBotonRevisarFichajes() {
        try {
            Button boton = (Button) findViewById(R.id.btRevisarFicajes);
            if (boton == null)
                return;

            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ComprobacionFichajes))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("RevisionFichajes"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonRevisarFichajes.", ex, true);
        }
    }

    private void ComprobarBotonPlanos() {
        try {
            Button boton = (Button) findViewById(R.id.btLPlanos);
            if (boton == null)
                return;

            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Planos_Ambitos))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("Planos"))
                boton.setVisibility(View.GONE);

            // Barra separadora LY
            Button btCompletarServicio = (Button) findViewById(R.id.btCompletarServicio);
            LinearLayout lyLFichComplServ = (LinearLayout) findViewById(R.id.lyLFichComplServ);
            if (btCompletarServicio != null && lyLFichComplServ != null) {
                // The separator bar shows while either neighbouring button is visible. It reads
                // btCompletarServicio's visibility at the moment of this call, so it has to run
                // after anything that changes that button.
                if (btCompletarServicio.getVisibility() == View.VISIBLE ||
                        boton.getVisibility() == View.VISIBLE)
                    lyLFichComplServ.setVisibility(View.VISIBLE);
                else
                    lyLFichComplServ.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonPlanos.", ex, true);
        }
    }

    private void ComprobarBotonRecorridos() {
        try {
            Button boton = (Button) findViewById(R.id.btSelRecorrido);
            if (boton == null)
                return;

            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("SeleccionarRecorrido"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonRecorridos.", ex, true);
        }
    }

    private void ComprobarBotonFicherosEmpleado() {
        try {
            Button boton = (Button) findViewById(R.id.btFicherosEmpld);
            if (boton == null)
                return;

            // File access is not subject to the clock-in lock.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado))
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("FicherosEmpleados"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonFicherosEmpleado.", ex, true);
        }
    }

    private void ComprobarBotonFinServc() {
        try {
            Button boton = (Button) findViewById(R.id.btFinalizarServicios);
            if (boton == null)
                return;
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FinalizarServicios))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("FinalizarServicios"))
                boton.setVisibility(View.GONE);

            // Barra separadora LY
            Button btLServiciosCompletados = (Button) findViewById(R.id.btLServiciosCompletados);
            LinearLayout lyLSCompFinServ = (LinearLayout) findViewById(R.id.lyLSCompFinServ);
            if (btLServiciosCompletados != null && lyLSCompFinServ != null) {
                // The separator follows the visibility of this button and btLServiciosCompletados
                // at the time of the call, so it depends on both having been set already.
                if (boton.getVisibility() == View.VISIBLE ||
                        btLServiciosCompletados.getVisibility() == View.VISIBLE)
                    lyLSCompFinServ.setVisibility(View.VISIBLE);
                else
                    lyLSCompFinServ.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonFinServc.", ex, true);
        }
    }

    private void ComprobarBotonAsignServc() {
        try {
            Button boton = (Button) findViewById(R.id.btAsignarServicios);
            if (boton == null)
                return;
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarServPend))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("AsignarServicios"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonAsignServc.", ex, true);
        }
    }

    private void ComprobarBotonAsignEmpldServc() {
        try {
            Button boton = (Button) findViewById(R.id.btAsignServcEmpld);
            if (boton == null)
                return;
            // This button has no start-option check and depends only on the parameter and the
            // clock-in lock.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonAsignEmpldServc.", ex, true);
        }
    }

    private void ComprobarBotonbtAsocTagEmpld() {
        try {
            Button boton = (Button) findViewById(R.id.btAsocTagEmpld);
            if (boton == null)
                return;

            // Tag association ignores both the clock-in lock and the start options.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Asociar_TagNfc_Empleados))
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonbtAsocTagEmpld.", ex, true);
        }
    }

    private void ComprobarBotonEntregaProductos() {
        try {
            // Reset before any early return, so a missing or hidden button leaves no stale service
            // type behind.
            _tipServ_EntgProd = 0;

            Button boton = (Button) findViewById(R.id.btEntregaProductos);
            if (boton == null)
                return;

            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_EntregaProductos)) {
                boton.setVisibility(View.GONE);
            } else {
                int codSitio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodSitio);
                int tipServ = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_TipServEntProductos);
                // Both the site code and the service type must be positive. A zero or negative
                // value in either hides the button and leaves _tipServ_EntgProd at 0.
                if (codSitio <= 0 || tipServ <= 0) {
                    boton.setVisibility(View.GONE);
                } else {
                    if (_bloqAccSinFichEmpl && !_conFichjEntd)
                        boton.setVisibility(View.GONE);
                    else
                        boton.setVisibility(View.VISIBLE);
                    // The service type is stored whenever both values are positive, even when the
                    // clock-in lock has just hidden the button.
                    _tipServ_EntgProd = tipServ;
                    // Obtener la etiqueta del bótón
                    String etiqEnt = getApp().dbFunc().ValorParametro(SqlKeys.Term_EtiqEntProductos);
                    // An empty label keeps the button text from the layout.
                    if (!etiqEnt.equals(""))
                        boton.setText(etiqEnt);
                }
            }

            if (!getApp().dbFunc().OpcionInicio_Habilitada("EntregarProductos"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonEntregaProductos.", ex, true);
        }
    }

    private void ComprobarBotonCerrarIncd() {
        try {
            Button boton = (Button) findViewById(R.id.btCerrarIncd);
            if (boton == null)
                return;

            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarSegIncidencias))
                boton.setVisibility(View.GONE);
            else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                boton.setVisibility(View.GONE);
            else
                boton.setVisibility(View.VISIBLE);

            if (!getApp().dbFunc().OpcionInicio_Habilitada("CerrarIncidencias"))
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonCerrarIncd.", ex, true);
        }
    }

    private void ComprobarBotonRegistrarHuellas() {
        try {
            // Registrar huellas solo en terminales BM7500, BM7550 o QuaneTia
            Button boton = (Button) findViewById(R.id.btRegistrarHuellas);
            Button btLeerHuella = (Button) findViewById(R.id.btLeerHuella);
            if (boton == null)
                return;

            String modelo = Build.MODEL;
            // indexOf is case-sensitive, so the device model name must contain one of the three
            // strings exactly as written.
            boolean isValido = (modelo.indexOf("BM7500") >= 0 || modelo.indexOf("BM7550") >= 0 || modelo.indexOf("QuaneTia") >= 0);
            if (isValido)
                isValido = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RegistrarHuellas);

            if (!isValido) {
                boton.setVisibility(View.GONE);
                if (btLeerHuella != null) {
                    // On unsupported models the read-fingerprint button is hidden only when
                    // Term_FichajeFijo is off. Otherwise it keeps its current visibility.
                    if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeFijo))
                        btLeerHuella.setVisibility(View.GONE);
                }
            } else {
                // With no fingerprint reader configured, registration stays hidden even on
                // supported models.
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SinLectorHuellas))
                    boton.setVisibility(View.GONE);
                else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                    boton.setVisibility(View.GONE);
                else
                    boton.setVisibility(View.VISIBLE);
                // On supported models the read-fingerprint button is shown even when the register
                // button was hidden above.
                if (btLeerHuella != null)
                    btLeerHuella.setVisibility(View.VISIBLE);
            }

            // The start options are applied after the model and parameter checks, so they can only
            // hide each fingerprint button.
            if (!getApp().dbFunc().OpcionInicio_Habilitada("RegistrarHuellas"))
                boton.setVisibility(View.GONE);

            if (btLeerHuella != null) {
                if (!getApp().dbFunc().OpcionInicio_Habilitada("FichajeHuella"))
                    btLeerHuella.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarBotonRegistrarHuellas.", ex, true);
        }
    }

    private void ComprobarParteServicioAmpliado() {
        try {
            // With the parameter off this method changes nothing. With it on it only hides buttons
            // and never shows them.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MostrarParteServicioAmpliado))
                return;

            String tipServ = getApp().dbFunc().ValorParametro(SqlKeys.Term_TipServ_Filtrar_ServPend);
            // A blank or whitespace-only filter hides both the complete-service and
            // completed-services buttons.
            if (tipServ.trim().equals("")) {
                Button boton = (Button) findViewById(R.id.btCompletarServicio);
                if (boton != null)
                    boton.setVisibility(View.GONE);
                boton = (Button) findViewById(R.id.btLServiciosCompletados);
                if (boton != null)
                    boton.setVisibility(View.GONE);
            }

            // The finish-services button is always hidden while the extended service report is
            // enabled.
            Button boton = (Button) findViewById(R.id.btFinalizarServicios);
            if (boton != null)
                boton.setVisibility(View.GONE);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.ComprobarParteServicioAmpliado.", ex, true);
        }
    }

    /// BORRAR FICHEROS TEMPORALES (Cache)
    private void BorrarCache() {
        try {
            File dir = getCacheDir();
            // listFiles returns null when the cache path cannot be listed, and the resulting
            // exception is caught and logged. Only top-level entries are deleted, and delete
            // returns false without throwing on a non-empty subdirectory.
            for (File f : dir.listFiles())
                f.delete();
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.BorrarCache.", ex, false);
        }
    }

    /// Eliminar la variable de entorno last_activity
    private void QuitarLastActivity() {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // An empty string, not a removed key, marks that there is no last activity.
            editor.putString("last_activity", "");
            editor.apply();
            // commit writes synchronously, so the cleared value is on disk when this method
            // returns.
            editor.commit();

        } catch (Exception ex) {
            _app.Log().LogError("Error MainActivity.QuitarLastActivity.", ex);
        }
    }

    /// CARGAR LOGO DE LA APLICACIÓN
    private void CargarLogoApp() { CargarLogoApp(false); }
    private void CargarLogoApp(boolean soloSiConfiguradoApp) {
        try {
            // Clearing the hash means the next Base64 logo load is never skipped by the MD5 cache
            // check.
            _logoMd5 = "";
            // In this mode, a missing logo name returns early and keeps whatever image is already
            // shown.
            if (soloSiConfiguradoApp && _logoApp.equals(""))
                return;

            ImageView imgLogo = (ImageView) getWindow().findViewById(R.id.imgLogo);
            if (imgLogo == null)
                return;

            // Names are lowercased with a fixed locale, so matching is case-insensitive and does
            // not depend on the device language.
            if (_logoApp.equals(""))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_checkingplan2));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("insveri"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cleantec_transparente3));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("checkingplan"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_checkingplan2));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("geombo"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_geombo_color));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("geombotasks"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_geombotasks));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("cleantec"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cleantec_transparente3_old));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("ferrovial"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_ferrovial));
            else if (_logoApp.toLowerCase(Locale.FRANCE).equals("serveo"))
                imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_serveo));
            else {
                // En vistas personalizadas el logo tiene el mismo nombre que el atributo logoApp
                String imageInResource = "@drawable/" + _logoApp;
                // With a null type, getIdentifier expects the full "@drawable/name" form. It
                // returns 0 when no such drawable exists, and then the current image is left
                // unchanged.
                int resourceId = getResources().getIdentifier(imageInResource, null, getPackageName());
                if (resourceId != 0)
                    imgLogo.setImageResource(resourceId);
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error MainActivity.CargarLogoApp.", ex);
        }
    }

    /**
     * Shows a logo sent as a Base64 string. Returns true when it was set, or when the same string
     * is already shown. Returns false for null or empty input, a missing ImageView or any error.
     */
    private boolean CargarLogoApp(String logoApp) {
        boolean isOK = false;

        if (logoApp == null)
            return false;

        try {
            if (logoApp.length() <= 0)
                return false;

            String md5 = getApp().getMd5(logoApp);
            // The MD5 of the Base64 text identifies the current logo, so sending the same string
            // again skips decoding.
            if (md5.equals(_logoMd5))
                return true;

            ImageView imgLogo = (ImageView) getWindow().findViewById(R.id.imgLogo);
            if (imgLogo == null)
                return false;

            byte[] decodedString = getApp().DecodeBase64(logoApp);
            // decodeByteArray returns null for data it cannot decode. getWidth then throws, the
            // error is logged, false is returned and _logoMd5 keeps its old value.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int bmpWidth = decodedByte.getWidth();

            imgLogo.setImageBitmap(decodedByte);

            // The hash is recorded only after the bitmap is on screen, so a failed load is retried
            // next time.
            _logoMd5 = md5;

            isOK = true;
        } catch (Exception ex) {
            _app.Log().LogError("Error MainActivity.CargarLogoApp.", ex);
        }

        return isOK;
    }

    /// Función Entrege de productos
    public void MostrarEntregaProductos() { MostrarEntregaProductos(-1); }
    public void MostrarEntregaProductos(int id) {
        try {
            Intent intent = new Intent(this, ActivityEntregaProductos.class);
            // The -1 default sends no IdTarea extra. An id of 0 is still sent.
            if (id >= 0)
                intent.putExtra("IdTarea", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Leaving for product delivery clears the flags that mark the service windows as
            // active.
            _act_ModServ = false;
            _act_ServPend = false;
            _actModServIni = false;

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarEntregaProductos.", ex);
        }
    }

    /// Mostrar Plano App
    private void MostrarPlano(int codPlano, String codAmbito) {
        // Non-positive plan codes are ignored without any query.
        if (codPlano <= 0)
            return;

        try {
            // codPlano is an int, so only a number is concatenated into the query.
            String sql = " SELECT rowguid, Descripcion FROM Planos WHERE CodigoInterno = " + String.valueOf(codPlano);
            rowTable xmlSel = getApp().dbHelp().ExecuteDataRow(sql);
            // No matching plan row means nothing is opened.
            if (xmlSel == null)
                return;

            // Obtener la url del web service
            if (_url_web.equals(""))
                _url_web = getApp().dbFunc().ValorParametro(SqlKeys.web_url);
            if (_url_web.equals(""))
                return;

            // Url: <web_url>wf_planos_app.aspx?rowguid=...&imei=...
            String url = _url_web + "wf_planos_app.aspx?rowguid=" + xmlSel.getString("rowguid") + "&imei=" + getApp().ImeiTerminal();
            // Null is normalised to empty so the equals checks below cannot throw.
            if (codAmbito == null) codAmbito = "";
            if (codAmbito != null && !codAmbito.equals(""))
                url += "&CodigoAmbito=" + codAmbito;

            Intent intent = new Intent(this, ActivityWebView.class);
            intent.putExtra("Url", url);
            // Titulo del web
            if (!codAmbito.equals(""))
                intent.putExtra("Titulo", xmlSel.getString("Descripcion")
                        + " / " + getApp().dbFunc().texto_Ambito(codAmbito));
            else
                intent.putExtra("Titulo", xmlSel.getString("Descripcion"));

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarPlano.", ex);
        }
    }

    /// Confirmar con el usuario la salida de la aplicación (cerrar) cuando hay transacciones pendientes
    private void DialgoConfirmarCerrar() {
        try {
            // From API 28 on, the custom dialog is used. Older versions use the platform
            // AlertDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog alertDialog = new CustAlertDialog(this);
                alertDialog.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialog.SetMensaje("Hay transacciones Pendientes. ¿Desea Cerrar la Aplicación?");
                // Not cancelable: back and outside taps do not dismiss it, so only the dialog
                // buttons close it.
                alertDialog.setCancelable(false);
                alertDialog.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { CerrarAplicacion(); }
                });
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Hay transacciones Pendientes. ¿Desea Cerrar la Aplicación?");
                alertDialogBuilder.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(_app.getResources().getString(R.string.lb_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CerrarAplicacion(false);
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                    }
                });
                alertDialogBuilder.show();
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.DialgoConfirmarCerrar.", ex);
        }
    }

    /// Confirmar con el usuario la salida de la aplicación (cerrar)
    private void DialgoPreguntarCerrar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog alertDialog = new CustAlertDialog(this);
                alertDialog.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialog.SetMensaje(getString(R.string.msg_desea_cerrar_aplicacion));
                alertDialog.setCancelable(false);
                alertDialog.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { CerrarAplicacion(); }
                });
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getString(R.string.msg_desea_cerrar_aplicacion));
                alertDialogBuilder.setTitle(getString(R.string.lb_cerrar_aplicacion));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(_app.getResources().getString(R.string.lb_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CerrarAplicacion();
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                    }
                });
                alertDialogBuilder.show();
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.DialgoPreguntarCerrar.", ex);
        }
    }

    /// Comprobar si abrir ajustes (dos click en tvImei)
    private void ComprobarAbrirAjustes() {
        try {
            // A value of -1 or 0 means no first click is pending, so a single click never opens
            // settings.
            if (_tClickLbImei <= 0)
                return;

            // The second click must come within 1500 ms of the first. Example: first click at
            // 10000 ms and second at 11200 ms gives 1200, which opens settings. A second click at
            // 11600 ms gives 1600, which clears the pending click.
            long timerMiliSegExc = 1500;
            // elapsedRealtime is monotonic, so changing the wall clock cannot fake or break the
            // double click.
            long elapsedMiliSegundos = SystemClock.elapsedRealtime() - _tClickLbImei;
            if (elapsedMiliSegundos > timerMiliSegExc) {
                _tClickLbImei = -1;
                return;
            }

            MostrarAjustes();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.ComprobarAbrirAjustes.", ex);
        }
    }

    /// Leer una huella
    private void PruebasLeerHuella() {
        try {
            // Without a fingerprint scanner the read is skipped silently.
            if (getApp().mFScanner() == null)
                return;
            // Leer huella dactilar en threat secundario para evitar bloquear el main
            AsyncTask<Void, Void, Void> leerHuella = new LeerHuella();
            // execute runs the read off the main thread, so waiting for a finger does not freeze
            // the UI.
            leerHuella.execute();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.PruebasLeerHuella.", ex);
        }
    }

    /// Ventana para leer la huella del empleado para fichar
    private void MostrarFichajeHuella() {
        // The parameterless form always passes false.
        MostrarFichajeHuella(false);
    }

}
