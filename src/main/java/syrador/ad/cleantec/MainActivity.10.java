package syrador.ad.cleantec;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import syrador.ad.cleantec.plagas.ActivityPlagas;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.util.Result;
import com.quanetia.android.core.sdk.service.RfidService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;

/**
 * Main screen. It opens service parts, loads and unloads, the employee file list and the
 * tag-assignment list, and shows the splash, legal-acceptance and answer-download dialogs. It also
 * switches the ZK RFID reader and reads fingerprints in the background.
 */
public class MainActivity extends BaseActivity {

    private boolean _act_ModServ = false;
    private boolean _act_ServPend = false;
    private boolean _bloqSvcSinLoc = false;
    private boolean _actModServIni = false;
    private boolean _crear_servc = true;
    private Dialog _diagDescResp = null;
    private Dialog _diagAcepLeg = null;
    private String _CodigoZonaPlagas = "";
    private Lazy<IHardwareSource> _hardwZk = null;
    private boolean _isZkRfidEnabled = false;
    private int _SplashDurac = 0;
    private Dialog _diagSplash = null;

    public void MostrarLCargasDescargas() {
        try {
            String query = getApp().dbFunc().sqlLCargasDescargas_pda();

            Intent act = new Intent(this, ActivityLTabla.class);
            act.putExtra("sql", query);
            act.putExtra("titulo", "Cargas/Descargas");
            act.putExtra("tabla", "PDA_Almacen_Traspasos");
            act.putExtra("valuefield", 0);
            act.putExtra("cols_width", "0;0.5;0.5;0.5;0.5;0.5;1;1");
            // The result comes back to onActivityResult with request code 4109.
            startActivityForResult(act, 4109);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLCargasDescargas.", ex);
        }
    }

    /**
     * A negative id opens the activity without an IdParteServicio extra, and that path is allowed
     * only while _crear_servc is true. When location is required but the service is off, only the
     * dialog is shown and the three state flags keep their previous values.
     */
    public void MostrarParteServicio(int idParteServicio) {
        try {

            // Variable de opción:
            // "Crear Parte SinServicio"  true = permitido, false = NO permitido.
            if (_crear_servc == false)
            {
                if (idParteServicio < 0) {
                    return;
                }
            }

            // Comprueba el Servicio de localizacion GPS (si se exige).
            if (_bloqSvcSinLoc) {
                if (!getApp().ServicioLocalizacionActivo()) {
                    // Servicio de localizacion GPS parado.

                    DialogoSinLocalizacion();
                    return;
                }
            }

            ActualizarPosicionGps();

            // CodigoZona de Plagas
            boolean esPlagas = false;
            // The zone check runs only when a prefix is configured. It is a prefix match, so "PL"
            // matches "PL01". A missing row leaves esPlagas false, and the normal detail activity
            // opens.
            if (_CodigoZonaPlagas.length() > 0) {
                String sqlZP = " SELECT CodigoZona FROM PDA_Partes_Servicios WHERE IdParteServicio = " + String.valueOf(idParteServicio) + " ";
                Object valZona = getApp().dbHelp().ExecuteScalar_String(sqlZP);
                if (valZona != null) {
                    String codZona = valZona.toString();
                    if (codZona.startsWith(_CodigoZonaPlagas)) {
                        // Es una zona de Plagas.
                        esPlagas = true;
                    }
                }
            }

            // ***************************** //
            //  M O D   S E R V I C I O S
            // ***************************** //

            Intent act;
            if (esPlagas) {
                // Es servicio de Plagas.
                act = new Intent(this, ActivityPlagas.class);
            } else {
                act = new Intent(this, ActivityDetallePartesServicios.class);
            }

            // Completado is always sent here, even for a negative id, unlike MostrarCargaDescarga,
            // which sends it only for an existing record.
            act.putExtra("Completado", true);
            // Zero counts as an existing id.
            if (idParteServicio >= 0)
            {
                // Abre el parte indicado.
                act.putExtra("IdParteServicio", idParteServicio);
            }

            // With SINGLE_TOP, an instance already at the top of the task gets onNewIntent instead
            // of a new copy.
            act.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            );

            startActivity(act);

            // These flags change only after startActivity returns normally. An exception logged
            // below leaves them untouched.
            _act_ModServ = true;
            _act_ServPend = false;
            _actModServIni = true;
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarParteServicio.", ex);
        }
    }

    /**
     * Same gating as MostrarParteServicio: a negative id means a new record, allowed only while
     * _crear_servc is true, and a stopped location service blocks it when required.
     */
    public void MostrarCargaDescarga(int idCarga) {
        try {

            // Opcion: "crear_servc"
            if (_crear_servc == false)
            {
                // Si no hay registro no se crea la carga/descarga.
                if (idCarga < 0) {
                    return;
                }
            }

            // Comprueba el Servicio de localizacion GPS (si se exige).
            if (_bloqSvcSinLoc) {
                if (getApp().ServicioLocalizacionActivo() == false) {
                    // Servicio de localizacion GPS parado.

                    DialogoSinLocalizacion();
                    return;
                }
            }

            ActualizarPosicionGps();

            // ***************************************** //
            //  M O D   C A R G A S  /  D E S C A R G A
            // ***************************************** //

            Intent act = new Intent(this, ActivityCargaDescarga.class);

            if (idCarga >= 0) {
                // >= 0 implica que debe abrir un registro existente.
                act.putExtra("id", idCarga);
                act.putExtra("Completado", true);
            }
            act.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            startActivity(act);

            _act_ModServ = true;
            _act_ServPend = false;
            _actModServIni = true;
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarCargaDescarga.", ex);
        }
    }

    /**
     * Both numero and numServicio must be positive, otherwise nothing happens. A null serie throws
     * inside the try below and is only logged.
     */
    private void MostrarDialogoDescargaRespuestas(String serie, int numero, int numServicio) {
        // serie:  Serie del Servicio al que se le van a descargar todas las respuestas.
        if (numero > 0 && numServicio > 0) {
        } else {
            return;
        }

        try {
            String query = " SELECT RowGuid FROM Servicios_Pendientes ";
            // Single quotes are doubled so the value stays one SQL literal, e.g. O'Neil becomes
            // 'O''Neil'.
            query += " WHERE Serie = '" + serie.replace("'", "''") + "' ";
            query += "    AND Numero = " + String.valueOf(numero);
            query += " AND NumeroServicio = " + String.valueOf(numServicio);

            Object valObj = getApp().dbHelp().ExecuteScalar_String(query);
            // No pending service row means nothing is deleted and no dialog appears.
            if (valObj == null) {
                return;
            }
            String rowGuid = (valObj.toString());

            // Connectivity is checked before the delete, so local answers stay in place when
            // offline.
            if (getApp().CheckInternet() == false) {
                //Error Internet.
                getApp().myToast(R.string.msg_sin_conexion);

                return;
            }

            // Elimina las respuestas del servicio.
            query = " DELETE FROM Servicios_Pendientes_Respuestas ";
            query += " WHERE Serie = '" + serie.replace("'", "''") + "' ";
            query += "    AND Numero = " + String.valueOf(numero);
            query += " AND NumeroServicio = " + String.valueOf(numServicio);

            getApp().dbHelp().ExecuteNonQuery(query);

            // ************************************//
            //  D I A L O G O   D E S C A R G A R
            //        R E S P U E S T A S
            // ************************************//
            _diagDescResp = new Dialog(this);
            // Together with the back-key listener below, this leaves the close button as the only
            // way out. That button starts hidden and, in this class, is shown only by the offline
            // branch of DescargarRespuestasServPend.
            _diagDescResp.setCancelable(false);  // Bloqueado mientras se descarga...

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_cargando, null);
            // Fondo del dialogo.
            view.setBackgroundColor(getResources().getColor(R.color.light_grey2));
            // 98% of the visible frame, truncated by the int cast, e.g. 1080x1920 gives 1058x1881.
            view.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
            view.setMinimumHeight((int) (displayRectangle.height() * 0.98f));

            _diagDescResp.setContentView(view);
            _diagDescResp.setTitle(getString(R.string.lb_descargando_respuestas));

            Button btCer01 = _diagDescResp.findViewById(R.id.btCerrar);
            if (btCer01 != null) {
                btCer01.setVisibility(View.GONE);
                btCer01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is nulled after the first click, so a second click does
                        // nothing.
                        if (_diagDescResp == null) {
                            return;
                        }
                        _diagDescResp.cancel();
                        _diagDescResp = null;
                    }
                });
            }

            _diagDescResp.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Bloquea el boton 'BACK'.
                            return true;
                        default:
                            return false;
                    }
                }
            });

            _diagDescResp.show();

            // ***************************
            //  D E S C A R G A R
            //       R E S P U E S T A
            // ***************************
            DescargarRespuestasServPend(rowGuid);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarDialogoDescargaRespuestas.", ex);
        }
    }

    /**
     * Expects _diagDescResp to be showing already, because it writes to that dialog's views. A
     * null rowGuid or a null dialog returns without doing anything.
     */
    private void DescargarRespuestasServPend(String rowGuid) {
        if (rowGuid == null) {
            return;
        }

        try {
            if (_diagDescResp == null) {
                return;
            }

            TextView lbMsg = _diagDescResp.findViewById(R.id.lbMensajes);

            if (getApp().CheckInternet() == false) {
                //Error Internet.
                getApp().myToast(R.string.msg_sin_conexion);

                lbMsg.setText(getResources().getString(R.string.msg_sin_conexion));

                ProgressBar pgB01 = _diagDescResp.findViewById(R.id.pgBar);
                if (pgB01 != null) {
                    pgB01.setVisibility(View.GONE);
                }
                Button btCer01 = _diagDescResp.findViewById(R.id.btCerrar);
                if (btCer01 != null) {
                    btCer01.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Invalida el estado de descarga.
            getApp().Set_EstadoDescargaRespServPend(-1);

            // Hilo para descargar las respuestas.
            Runnable run = new HiloDescargarRespuestasServPend(getApp(), rowGuid);
            // The download and the status reader run on two independent threads. Nothing here
            // orders them beyond the reset above.
            new Thread(run).start();

            // Hilo para recoger el Estado de Descarga.
            Runnable run2 = new Hilo_estadoDescargarRespuestasServPend(rowGuid);
            new Thread(run2).start();

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.DescargarRespuestasServPend.", ex);
        }
    }

    /**
     * Returns false when no installer is recorded (getInstallerPackageName gives null then) or
     * when the installer is not one of the two listed packages.
     */
    private boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>();
        validInstallers.add("com.android.vending");
        validInstallers.add("com.google.android.feedback");

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    private void MostrarAceptacionLegal() {
        MostrarAceptacionLegal(false);
    }

    /**
     * Empty text, after trim, always skips the dialog. With soloSinAceptar true, the dialog is
     * also skipped when no employee is loaded (id <= 0) or when that employee already has a row in
     * PDA_Empleados_AceptLegal.
     */
    private void MostrarAceptacionLegal(boolean soloSinAceptar) {
        try {
            String textoAceptLegal = getApp().dbFunc().ValorParametroXml(SqlKeys.term_texto_aceptacion_legal).trim();
            if (textoAceptLegal.equals("")) {
                return;
            }

            int idEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            if (soloSinAceptar && idEmpleado <= 0) {
                return;
            }

            if (soloSinAceptar) {
                // Muestra 'Aceptar Legal' solo si no se ha aceptado por este empleado.
                String query = " SELECT CodigoEmpleado FROM PDA_Empleados_AceptLegal WHERE CodigoEmpleado = " + String.valueOf(idEmpleado);
                // A null result means no row, so the employee has not accepted yet.
                Object objAcep = getApp().dbHelp().ExecuteScalar_Int(query);
                if (objAcep != null) {
                    // Ya se acepto.
                    return;
                }
            }

            // ******************** //
            //  D I A L O G O
            // ******************** //
            Dialog dialog = new Dialog(this);

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.dialog_acept_legal, null);
            view.setMinimumWidth((int) (displayRectangle.width() * 0.99f));
            view.setMinimumHeight((int) (displayRectangle.height() * 0.99f));
            dialog.setContentView(view);
            dialog.setTitle(getString(R.string.lb_aceptacion_legal));
            // Se coloca arriba.
            dialog.getWindow().setGravity(Gravity.TOP);

            // The buttons cancel whatever this field holds. If the dialog is opened twice, both
            // sets of buttons close the newest one.
            _diagAcepLeg = dialog;

            ImageButton btCer01 = (ImageButton) dialog.findViewById(R.id.btCerrar);
            if (btCer01 != null) {
                btCer01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_diagAcepLeg != null) {
                            _diagAcepLeg.cancel();
                        }
                    }
                });
            }

            // Aceptar aceptacion legal.
            ImageButton btAcept = (ImageButton) dialog.findViewById(R.id.btAceptar);
            if (btAcept != null) {
                btAcept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guarda la aceptacion legal.
                        getApp().dbFunc().OkAceptacionLegal();

                        if (_diagAcepLeg != null) {
                            _diagAcepLeg.cancel();
                        }
                    }
                });
            }

            WebView webControl = (WebView) dialog.findViewById(R.id.webControl);
            if (webControl != null) {
                webControl.getSettings().setJavaScriptEnabled(true);
                webControl.setWebViewClient(new WebViewClient() {
                    // Para dar soporte a enlaces 'mailto:'
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // mailto: links go to an email app via ACTION_SENDTO. Every other URL is
                        // loaded in this same WebView. Returning true stops the WebView from
                        // loading on its own, which is why the else branch is needed.
                        if (url.startsWith("mailto:")) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                });

                // Texto leido de la BD.
                webControl.loadData(textoAceptLegal, "text/html; charset=UTF-8", null);
            }

            dialog.show();

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAceptacionLegal.", ex);
        }
    }

    private void MostrarFicherosEmpleado() {
        try {

            // Comprueba que esta cargado el empleado.
            if (getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) <= 0) {
                return;
            }

            // Comprueba los permisos para ver Ficheros del empleado.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
                return;
            }

            Intent intent = new Intent(this, ActivityFicherosEmpleado.class);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarFicherosEmpleado.", ex);
        }
    }

    /**
     * False when there is no ZK hardware source. getValue creates the source on first use.
     */
    private Boolean deviceZkHasRFID() {
        if (_hardwZk == null) {
            return false;
        }
        return _hardwZk.getValue().deviceHasRFID();
    }

    /**
     * Show/Hide - Turn the reader on or off
     */
    private void enableZkRfidReader(Boolean showing) {
        try {
            if (_hardwZk == null) {
                return;
            }

            // The flag is set before register/unregister, so it holds the requested state even if
            // those calls throw.
            this._isZkRfidEnabled = showing;
            if (showing) {
                RfidService.INSTANCE.setListener(zkRfidListener);
                RfidService.INSTANCE.register();
            } else {
                RfidService.INSTANCE.unregister();
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.enableZkRfidReader.", ex);
        }
    }

    /**
     * Each receiver sits in its own try, so one that fails to unregister (e.g. because it was
     * never registered) does not stop the others. Failures are dropped without logging.
     */
    private void Destruir_BroadcastReceiver() {
        // Desregistra cada BroadcastReceiver por separado.
        try {
            if (bcReceiverMsgWebService != null) {
                unregisterReceiver(bcReceiverMsgWebService);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverUpdateApk != null) {
                unregisterReceiver(bcReceiverUpdateApk);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverUpdateDisp != null) {
                unregisterReceiver(bcReceiverUpdateDisp);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverTransPend != null) {
                unregisterReceiver(bcReceiverTransPend);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverServPend != null) {
                unregisterReceiver(bcReceiverServPend);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverServCompld != null) {
                unregisterReceiver(bcReceiverServCompld);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverPartesServPend != null) {
                unregisterReceiver(bcReceiverPartesServPend);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverPartesServCompld != null) {
                unregisterReceiver(bcReceiverPartesServCompld);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverTagNfc != null) {
                unregisterReceiver(bcReceiverTagNfc);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverPosicActualizada != null) {
                unregisterReceiver(bcReceiverPosicActualizada);
            }
        } catch (Exception ex) {
        }

        try {
            if (bcReceiverFichajeHuella != null) {
                unregisterReceiver(bcReceiverFichajeHuella);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Builds a full-screen splash that is not cancellable and closes only through the timer below.
     */
    private void MostrarSplash() {
        try {

            final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_splash_screen);

            LinearLayout linBase = (LinearLayout) dialog.findViewById(R.id.lnLyBase);
            if (linBase != null) {
                // Parametro de RGB Color de Fondo.
                String parColFon = getApp().dbFunc().ValorParametro(SqlKeys.Term_ImgSplash_ColFondo).trim();
                if (!parColFon.equals("")) {
                    // Formato..:  R,G,B
                    // ...: 205,205,255
                    if (parColFon.indexOf(",") > 0) {
                        String[] partes = parColFon.split(",");
                        if (partes.length >= 3) {
                            int r = Integer.valueOf(partes[0]);
                            int g = Integer.valueOf(partes[1]);
                            int b = Integer.valueOf(partes[2]);
                            linBase.setBackgroundColor(Color.rgb(r, g, b));
                        }
                    }
                }
            }

            ImageView logo = (ImageView) dialog.findViewById(R.id.imgLogo);
            if (logo != null) {
                String parImagenPpal = getApp().dbFunc().ValorParametroXml(SqlKeys.Term_ImagenSplash).trim();
                if (!parImagenPpal.equals("")) {
                    byte[] byteArray = getApp().DecodeBase64(parImagenPpal);
                    // An image that does not decode gives a null bitmap, which leaves the logo
                    // empty.
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    logo.setImageBitmap(bmp);
                }
            }

            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            Handler looperHandler = new Handler();
            final Runnable elCierre = new Runnable() {
                @Override
                public void run() {
                    // The timer closes whatever _diagSplash holds when it fires. If a later splash
                    // has replaced the field, that newer one is closed.
                    if (_diagSplash != null) {
                        _diagSplash.dismiss();
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
            // Cierra el splash tras la duracion configurada (5 segundos por defecto).
            int durac = _SplashDurac > 0 ? _SplashDurac * 1000 : 5000;
            looperHandler.postDelayed(elCierre, durac);

            dialog.setCancelable(false);
            _diagSplash = dialog;
            dialog.show();

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarSplash.", ex);
        }
    }

    private void MostrarFiltroAsignServcEmpld() {

        try {

            Intent act = new Intent(this, ActivityFiltroServicios.class);
            act.putExtra("AsignEmpldOnline", true);

            // The result comes back to onActivityResult with request code 5001.
            startActivityForResult(act, 5001);  // OnLine

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarFiltroAsignServcEmpld.", ex);
        }

    }

    /**
     * Runs only when tag-to-employee assignment is enabled in the configuration. It lists
     * employees with CodigoInterno > 0, narrowed by the configured area, zone and group lists.
     */
    private void MostrarLEmpleados_AsignarTag() {
        try {

            // Cfg.."Asociar_TagNfc_Empleados" (Opc:"Asociar Tags-Nfc a Empleados")
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Asociar_TagNfc_Empleados) == false)
            {
                return;
            }

            String query = "";
            // When codes are hidden, an empty Codigo column is still selected, so column positions
            // stay the same for valuefield 0 and cols_width.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) {
                // Configuracion de parametro, para no mostrar el CodigoEmpleado.
                query += " SELECT EP.CodigoInterno, '' AS Codigo, ";
            } else {
                query += " SELECT EP.CodigoInterno, EP.Codigo, ";
            }
            query += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, ";
            query += " EP.CodigoGrupo, EP.CodigoZona ";
            query += " FROM Empleados AS EP ";
            query += " WHERE EP.CodigoInterno > 0 ";

            // Filtro por Areas.
            if (getApp().dbFunc().cEmp_flt_Areas().equals("") == false) {
                // Each filter setting is a comma-separated list, e.g. "A1,A2" becomes {"A1","A2"}.
                // An empty setting adds no filter.
                String[] aCodAre = getApp().dbFunc().cEmp_flt_Areas().split(",");
                query += getApp().dbFunc().FiltroSql_StringArray(aCodAre, "EP", "CodigoArea");
            }

            // Filtro por Zonas.
            if (getApp().dbFunc().cEmp_flt_Zonas().equals("") == false) {
                String[] aCodZon = getApp().dbFunc().cEmp_flt_Zonas().split(",");
                query += getApp().dbFunc().FiltroSql_StringArray(aCodZon, "EP", "CodigoZona");
            }

            // Filtro por Grupos de empleados.
            if (getApp().dbFunc().cEmp_flt_GruposEmpleados().equals("") == false) {
                String[] aCodGrp = getApp().dbFunc().cEmp_flt_GruposEmpleados().split(",");
                query += getApp().dbFunc().FiltroSql_StringArray(aCodGrp, "EP", "CodigoGrupo");
            }

            // Ordenacion.
            query += " ORDER BY EP.Codigo ";

            Intent act = new Intent(this, ActivityLTabla.class);
            act.putExtra("sql", query);
            act.putExtra("tabla", "Empleados");
            act.putExtra("titulo", getResources().getString(R.string.lb_asociar_tab_empleado));
            act.putExtra("AsociarTag_Empleado", true);
            act.putExtra("valuefield", 0);  // CodigoInterno

            act.putExtra("cols_width", "0;0.6;1.6");

            startActivity(act);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLEmpleados_AsignarTag.", ex);
        }
    }

    private void ClickPruebas() {
    }

    /**
     * Consumes double taps without acting on them.
     */
    private class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    /**
     * Reads one fingerprint off the UI thread and looks up its employee. Only _msgToast passes the
     * outcome to onPostExecute.
     */
    private class LeerHuella extends AsyncTask<Void, Void, Void> {
        private String _msgToast = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.currentThread().setName("MainActivity.LeerHuella.");
                if (getApp().mFScanner() == null) {
                    return null;
                }

                getApp().mFScanner().prepare();
                // Reintenta la captura mientras no haya huella y no se cancele la tarea.
                Result resCaptura;
                // Capture repeats only while the error is -2005 and the task is not cancelled. Any
                // other code, including 0, ends the loop, and finish runs either way.
                do {
                    resCaptura = getApp().mFScanner().capture();
                } while (resCaptura.error == -2005 && !isCancelled());
                getApp().mFScanner().finish();

                // A cancelled task returns with no message. AsyncTask skips onPostExecute after
                // cancel, so nothing is shown.
                if (isCancelled()) {
                    return null;
                }

                if (resCaptura.error != 0) {
                    _msgToast = "Error FingerprintScanner.capture: " + String.valueOf(resCaptura.error);
                    return null;
                }

                Result resCaract = Bione.extractFeature((FingerprintImage) resCaptura.data);
                if (resCaract.error != 0) {
                    _msgToast = "Error Bione.extractFeature: " + String.valueOf(resCaract.error);
                    return null;
                }

                // A negative identify result falls through to the "not found" message, which shows
                // the enrolled count and the returned value.
                int idHuella = Bione.identify((byte[]) resCaract.data);
                if (idHuella >= 0) {
                    // Busca el empleado asociado a la huella.
                    String query = " SELECT CodigoEmpleado FROM Relacion_Huellas_FpDb WHERE IdHuella = "
                            + String.valueOf(idHuella);
                    Integer codEmpleado = getApp().dbHelp().ExecuteScalar_Int(query);
                    // A matched print with no row in Relacion_Huellas_FpDb gives a separate
                    // message that includes the enrolled count.
                    if (codEmpleado != null) {
                        _msgToast = "Empleado Huella: " + getApp().dbFunc().texto_Empleado(codEmpleado);
                        return null;
                    }
                    _msgToast = "Empleado Huella no encontrado (" + String.valueOf(Bione.getEnrolledCount()) + ")";
                    return null;
                }

                _msgToast = "Huella no encontrada (" + String.valueOf(Bione.getEnrolledCount()) + "): "
                        + String.valueOf(idHuella);
                return null;

            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityMain.LeerHuella.", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // An empty message shows nothing. Any message, success included, is shown together
                // with the alarm sound.
                if (!_msgToast.equals("")) {
                    getApp().myToast_Thread(_msgToast);
                    getApp().SonidoAlarma();
                }
            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityMain.LeerHuella.onPostExecute.", ex);
            }
        }
    }

}
