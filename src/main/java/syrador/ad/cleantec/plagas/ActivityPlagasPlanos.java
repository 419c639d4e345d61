/*
 * Shows the plans of a service order's site in a WebView and lets the page switch between edit and
 * read-only mode through JavaScript calls. onCreate reads the launching intent's extras and picks
 * the service order either by id or by a single "serie/numero" string. Those extras also set the
 * flags that decide whether saving is allowed and which page function runs on resume and after
 * each page load. File inputs in the page are served by a system chooser, with an optional camera
 * capture; the stored callback is answered in onActivityResult. Saving opens a dialog that can't
 * be dismissed and starts two threads: one downloads site tables from the web service, and the
 * other polls a shared counter in the app object (-1 pending, -2 failed) and posts the outcome to
 * the UI thread.
 */
package syrador.ad.cleantec.plagas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Uses both the inherited _app field and getApp() to reach parameters, data tables, logging, the
 * connectivity check and the web service client.
 */
public class ActivityPlagasPlanos extends BaseActivity {
    /**
     * Assigned only in RecargarWebView, so it stays null when that method returns early; onResume
     * and onPageFinished check it for that reason.
     */
    private WebView webPlanos;

    /**
     * Set from the "SoloLectura" extra; together with _ParteServCompl it disables saving and makes
     * the page read-only.
     */
    private boolean _SoloLectura = false;
    /**
     * Set from the "Completado" extra; when true the save click does nothing and the IdPartes
     * lookup in onCreate is skipped.
     */
    private boolean _ParteServCompl = false;
    /**
     * Starts as an empty object, so reads of CodigoSitio and CodigoZona still work when no extra
     * selects an order; it is replaced by a lookup by id or by series and number.
     */
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    /**
     * Holds "serie/numero" strings, either built from the looked-up order or taken from the
     * "IdPartes" extra; onCreate only uses it when it has exactly one entry.
     */
    private ArrayList<String> partesServiciosSeleccionados = null;
    /**
     * Zone prefix read from a parameter; when it is non-empty, orders whose zone does not start
     * with it get a disabled save button.
     */
    private String _CodigoZonaPlagas = "";

    /**
     * Single-Uri callback used by the branch for SDK levels below 21 in onActivityResult.
     */
    private ValueCallback<Uri> file_data;
    /**
     * Stored by onShowFileChooser and answered once in onActivityResult, then set to null.
     */
    private ValueCallback<Uri[]> file_path;
    /**
     * The same request code is passed to startActivityForResult and checked in onActivityResult.
     */
    private final static int file_req_code = 1;
    private static String file_type = "image/*";
    /**
     * Holds "file:" plus the camera output path; it is used when the result intent carries neither
     * clip data nor a data string.
     */
    private String cam_file_data = null;

    /**
     * Null while no download dialog is open; the close handler and the worker runnables check it
     * before touching the dialog's views.
     */
    private Dialog _diagDescargarSitios = null;
    /**
     * Filter sent to the web service; RegistroPadre is set to the site code, and SoloContar picks
     * the poll timeout in Hilo_estadoDescargaSitios.
     */
    private ObjWsFiltrosSitios _filtroSitios = new ObjWsFiltrosSitios();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, which is why these calls
            // come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            // Locks the screen to portrait unless the rotation parameter is true.
            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_plagas_planos);

            _CodigoZonaPlagas = getApp().dbFunc().ValorParametro("wsad_skpl_codigozonaplagas");

            // The field is null at construction, so this creates the list before the id branch
            // below adds to it.
            if (this.partesServiciosSeleccionados == null) {
                this.partesServiciosSeleccionados = new ArrayList<>();
            }

            Bundle bundle = getIntent().getExtras();

            int idParteServicio = 0;

            if (bundle != null) {
                if (bundle.containsKey("Completado")) {
                    _ParteServCompl = bundle.getBoolean("Completado");
                }
                if (bundle.containsKey("SoloLectura")) {
                    _SoloLectura = bundle.getBoolean("SoloLectura");
                }
                if (bundle.containsKey("IdParteServicio")) {
                    idParteServicio = bundle.getInt("IdParteServicio");
                    // An id of 0 or less keeps the empty placeholder object, so the IdPartes
                    // fallback below runs unless the order is marked complete.
                    if (idParteServicio > 0) {
                        _objParteServicio = getApp().dtPartesServicios().getRegistroParteServicio(idParteServicio);
                        this.partesServiciosSeleccionados.add(_objParteServicio.Serie + "/" + String.valueOf(_objParteServicio.Numero));
                    }
                }
                // Fallback when no positive id was given: the list comes from the "IdPartes"
                // extra, and a missing extra becomes an empty list.
                if (idParteServicio <= 0 && !_ParteServCompl) {
                    this.partesServiciosSeleccionados = getIntent().getStringArrayListExtra("IdPartes");
                    if (this.partesServiciosSeleccionados == null) {
                        this.partesServiciosSeleccionados = new ArrayList<>();
                    }

                    if (this.partesServiciosSeleccionados.size() == 1) {
                        // -- Un solo parte "serie/numero": cargar el parte pendiente.
                        String sCadena = this.partesServiciosSeleccionados.get(0);
                        // For example, "A/125" splits into series "A" and number 125, and the
                        // pending order with that pair is loaded. A string with more slashes gives
                        // more than two parts and is ignored. A non-numeric number throws, and the
                        // outer catch logs it, so the rest of onCreate does not run.
                        if (sCadena.contains("/")) {
                            String[] valores = sCadena.split("/");
                            if (valores.length == 2) {
                                String sSerie = valores[0];
                                int iNumero = Integer.parseInt(valores[1]);
                                _objParteServicio = _app.dtPartesServicios().getRegistroParteServicioPendiente(sSerie, iNumero);
                            }
                        }
                    }
                }
            }

            ImageButton btnGuardarEditar = (ImageButton) findViewById(R.id.btGuardar);
            if (btnGuardarEditar != null) {
                btnGuardarEditar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeats the disabled state as a guard inside the handler.
                        if (_ParteServCompl) {
                            return;
                        }
                        // Save does not write anything locally here; it refreshes the offline
                        // cache of plans and control points when online, and otherwise sends the
                        // task to the background.
                        ActualizarCachePuntosControl();
                    }
                });
            }
            if (_ParteServCompl || _SoloLectura) {
                // An image alpha of 95 out of 255 shows the button dimmed.
                btnGuardarEditar.setEnabled(false);
                btnGuardarEditar.setImageAlpha(95);
            }
            // For example, with prefix "PL", zone "PL01" keeps the button enabled and zone "AB02"
            // disables it.
            if (_CodigoZonaPlagas.length() > 0 && !_objParteServicio.CodigoZona.startsWith(_CodigoZonaPlagas)) {
                // -- Solo se puede revisar.
                btnGuardarEditar.setEnabled(false);
                btnGuardarEditar.setImageAlpha(95);
            }

            ImageButton btnRecargar = (ImageButton) findViewById(R.id.btRecargar);
            if (btnRecargar != null) {
                btnRecargar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reload repeats the whole WebView setup and loads the URL again.
                        RecargarWebView();
                    }
                });
            }
            ImageButton btnCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (btnCancelar != null) {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel moves the task to the background instead of finishing, so the
                        // activity and its state survive.
                        MoverASegundoPlano();
                    }
                });
            }

            // Runs after all flags and the order are set, so the page callbacks see their final
            // values.
            RecargarWebView();
        }
        catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasPlanos.OnCreate.", ex);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (webPlanos != null) {
                // The page may not have loaded when this first runs after onCreate, so
                // onPageFinished applies the same choice after every load.
                if (!_ParteServCompl && !_SoloLectura) {
                    webPlanos.evaluateJavascript("javascript:DesactivarSoloLectura();", null);
                }
                else {
                    webPlanos.evaluateJavascript("javascript:ActivarSoloLectura();", null);
                }
            }

        }
        catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasPlanos.onResume.", ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);

            if (Build.VERSION.SDK_INT >= 21) {
                Uri[] results = null;
                // Hands null to the page's callback so its file input is released and another
                // chooser can be opened.
                if (resultCode == Activity.RESULT_CANCELED && requestCode == file_req_code) {
                    file_path.onReceiveValue(null);
                    return;
                }
                if (resultCode == Activity.RESULT_OK && requestCode == file_req_code) {
                    if (null == file_path) {
                        return;
                    }
                    ClipData clipData = null;
                    String dataString = null;
                    // A null intent, as camera capture can return, throws here; both values then
                    // stay null and the camera path below is used.
                    try {
                        clipData = intent.getClipData();
                        dataString = intent.getDataString();
                    } catch (Exception e) {
                    }

                    // Camera case: the photo was written to the file named in EXTRA_OUTPUT, and
                    // its stored path becomes the only result.
                    if (clipData == null && dataString == null && cam_file_data != null) {
                        results = new Uri[]{Uri.parse(cam_file_data)};
                    }
                    else {
                        // Several picked files arrive as clip data; each item's Uri is copied in
                        // order.
                        if (clipData != null) { // checking if multiple files selected or not
                            final int numSelectedFiles = clipData.getItemCount();
                            results = new Uri[numSelectedFiles];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                results[i] = clipData.getItemAt(i).getUri();
                            }
                        }
                        else {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                // For any other result code or request code, results is still null, so the page is
                // told nothing was picked. Clearing file_path afterwards ensures the callback is
                // answered only once.
                file_path.onReceiveValue(results);
                file_path = null;
            }
            else {
                if (requestCode == file_req_code) {
                    if (null == file_data) return;
                    // A missing intent or a result other than OK yields null for the single-Uri
                    // callback.
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    file_data.onReceiveValue(result);
                    file_data = null;
                }
            }
        }
        catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasPlanos.onActivityResult.", ex);
        }
    }

    /**
     * Builds the page URL and configures the WebView. It returns before touching the view when the
     * order has no positive site code or the URL parameter is empty.
     */
    private void RecargarWebView() {
        try {
            if (_objParteServicio.CodigoSitio <= 0) {
                return;
            }

            String sUrl = getApp().dbFunc().ValorParametro("wsad_skpl_urlplanosapp");
            if (sUrl.length() <= 0) {
                return;
            }

            // Parameters are appended with "&", so the stored URL is expected to already contain a
            // query string; for example site 12 and zone "Z1" add
            // "&CodigoSitio=12&CodigoZona=Z1&Imei=" followed by the terminal id.
            sUrl += "&CodigoSitio=" + String.valueOf(_objParteServicio.CodigoSitio);
            sUrl += "&CodigoZona=" + _objParteServicio.CodigoZona;
            sUrl += "&Imei=" + _app.ImeiTerminal();

            webPlanos = this.findViewById(R.id.webPlanos);
            webPlanos.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes each reload fetch the page from the network instead of showing a
            // stale copy.
            webPlanos.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webPlanos.getSettings().setAllowFileAccess(true);
            webPlanos.getSettings().setSupportZoom(false);
            if (Build.VERSION.SDK_INT >= 21) {
                // On SDK 21 and later, HTTP content inside an HTTPS page is blocked and a hardware
                // layer is used; older devices get a software layer.
                webPlanos.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                webPlanos.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else {
                webPlanos.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Remote debugging is turned on only when the app's debug logging is on; the setting
            // is static and covers every WebView in the process.
            if (_app.logDebug()) {
                if (Build.VERSION.SDK_INT >= 19) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            // The client is installed before loadUrl, so the progress dialog and the read-only
            // toggle also apply to the first load.
            webPlanos.setWebViewClient(new ActivityPlagasPlanos.CallbackWebViewClient());

            webPlanos.loadUrl(sUrl);
            // The chrome client overrides only onShowFileChooser, which the page calls later when
            // a file input is used, so setting it after loadUrl is enough.
            webPlanos.setWebChromeClient(new WebChromeClient() {
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                    try {
                        if (Build.VERSION.SDK_INT >= 21) {
                            file_path = filePathCallback;

                            boolean takePictureIntent = false;
                            // Nothing sets this to false, so the chooser is launched on every SDK
                            // 21+ request.
                            boolean chooserIntent = true;

                            Intent takePictureIntent2 = null;

                            String[] acceptTypes = fileChooserParams.getAcceptTypes();
                            for (String acceptType : acceptTypes) {
                                String[] split = acceptType.split(", ?+"); // it can be media type, or comma-separated list of media types
                                for (String mediaType : split) {
                                    switch (mediaType) {
                                        case "image/*":
                                            // capture image
                                            takePictureIntent = true;
                                            break;

                                        case "*/*":
                                            takePictureIntent = true;
                                            chooserIntent = true;
                                            break;
                                    }
                                }
                            }

                            // A page input without an accept attribute also gets the camera
                            // option.
                            if (fileChooserParams.getAcceptTypes().length == 0) {
                                // no `accept` attribute
                                takePictureIntent = true;
                            }

                            if (takePictureIntent) {
                                takePictureIntent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The output file and its Uri are prepared only when some
                                // installed app can handle image capture.
                                if (takePictureIntent2.resolveActivity(getPackageManager()) != null) {
                                    // The name is "plano_" plus a 14-digit timestamp in
                                    // yyyyMMddHHmmss order, stored in the app's capture folder.
                                    String file_name = "plano_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + ".jpg";
                                    File photoFile = new File(_app.CarpetaCapturas() + "/" + file_name);
                                    Uri photoUri;

                                    // On Android 11 and later a FileProvider content Uri is passed
                                    // to the camera, and older versions get a plain file Uri.
                                    // cam_file_data keeps the file path in both cases.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        photoUri = FileProvider.getUriForFile(_app.getContext(),
                                                "syrador.ad.cleantec.ServicioModActivity",
                                                photoFile);
                                    } else {
                                        photoUri = Uri.fromFile(photoFile);
                                    }
                                    cam_file_data = "file:" + photoFile.getAbsolutePath();
                                    takePictureIntent2.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                }
                            }

                            if (chooserIntent) {
                                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                contentSelectionIntent.setType(file_type);

                                Intent[] intentArray;
                                if (takePictureIntent2 != null) {
                                    intentArray = new Intent[]{takePictureIntent2};
                                }
                                else {
                                    intentArray = new Intent[0];
                                }

                                // The chooser lists apps for GET_CONTENT of images, with the
                                // camera intent added as an initial entry when one was built; the
                                // result returns under file_req_code.
                                Intent chooserIntent2 = new Intent(Intent.ACTION_CHOOSER);
                                chooserIntent2.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                                chooserIntent2.putExtra(Intent.EXTRA_TITLE, "File chooser");
                                chooserIntent2.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                                startActivityForResult(chooserIntent2, file_req_code);
                            }

                            // Returning true tells the WebView this activity will answer the
                            // callback. Returning false on older SDKs or after an exception leaves
                            // the request unhandled here.
                            return true;
                        }

                        return false;
                    }
                    catch (Exception ex) {
                        if (_app != null) {
                            _app.Log().LogError("Error ActivityPlagasPlanos.onShowFileChooser.", ex);
                        }
                        return false;
                    }
                }
            });

        }
        catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasPlanos.RecargarWebView.", ex);
            }
        }
    }

    /**
     * Back behaves like Cancel: the activity is not finished.
     */
    @Override
    public void onBackPressed() {
        MoverASegundoPlano();
    }

    @SuppressLint("MissingSuperCall")
    private void MoverASegundoPlano() {
        try {
            // With false, the task is moved back only when this activity is the root of its task.
            moveTaskToBack(false);
        }
        catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasPlanos.MoverASegundoPlano.", ex);
            }
        }
    }

    /**
     * Online, this opens the download dialog, which refreshes the cached sites. Offline, it just
     * moves the task to the background.
     */
    private void ActualizarCachePuntosControl() {
        try {
            if (getApp().CheckInternet()) {
                MostrarDialogoDescargarSitios();
            }
            else {
                MoverASegundoPlano();
            }
        }
        catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasPlanos.DevolverResultado.", ex);
            }
        }
    }
    /**
     * Each RecargarWebView call installs a new client, and each client owns its own progress
     * dialog created with this activity as context.
     */
    private class CallbackWebViewClient extends WebViewClient {
        ProgressDialog progressDialog = new ProgressDialog(ActivityPlagasPlanos.this);
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Set a title for loading message
            progressDialog.setTitle("Cargando");
            // Set the message to show while loading
            progressDialog.setMessage("Espere...");
            // Show the loading dialog when the connection start
            progressDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every navigation inside this WebView instead of handing links to an external
            // browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // A freshly loaded page has lost earlier JavaScript calls, so the read-only state
                // is applied again after every load.
                progressDialog.dismiss();
                if (webPlanos != null) {
                    if (!_ParteServCompl && !_SoloLectura) {
                        webPlanos.evaluateJavascript("javascript:DesactivarSoloLectura();", null);
                    }
                    else {
                        webPlanos.evaluateJavascript("javascript:ActivarSoloLectura();", null);
                    }
                }
            }
            catch (Exception ex) {
                if (_app != null) {
                    _app.Log().LogError("Error ActivityPlagasPlanos.DevolverResultado.", ex);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Error al cargar la aplicacion", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a download progress dialog that can't be cancelled and swallows the back key. Its
     * close button stays hidden until DescargarSitios finds no connection or the result runnable
     * shows it, so the user can't leave during a download.
     */
    private void MostrarDialogoDescargarSitios() {
        try {
            // -- Crear el diálogo.
            _diagDescargarSitios = new Dialog(this);
            _diagDescargarSitios.setCancelable(false);
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewDialog = inflater.inflate(R.layout.dialog_cargando_planos, null);
            viewDialog.setBackgroundColor(getResources().getColor(R.color.light_grey2));
            _diagDescargarSitios.setContentView(viewDialog);
            _diagDescargarSitios.setTitle("Finalizar edición de planos");
            TextView lbMensajes = (TextView) _diagDescargarSitios.findViewById(R.id.lbMensajes);
            // The message ends with a newline because the result runnable appends its outcome to
            // this text.
            lbMensajes.setText("A continuación se actualizará la base de datos sin conexión, de planos y puntos de control.\nDescargando planos y puntos de control para el centro de servicio: " + String.valueOf(_objParteServicio.CodigoSitio) + "\n");

            ImageButton btClose = (ImageButton)_diagDescargarSitios.findViewById(R.id.btCerrar);
            if (btClose != null) {
                btClose.setVisibility(View.GONE);
                btClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_diagDescargarSitios != null) {
                            // Cancels the dialog, nulls the field so a later result runnable finds
                            // no dialog, and moves the task to the background.
                            _diagDescargarSitios.cancel();
                            _diagDescargarSitios = null;
                            MoverASegundoPlano();
                        }
                    }
                });
            }

            _diagDescargarSitios.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the back key keeps the dialog open while the download runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            _diagDescargarSitios.show();

            DescargarSitios();
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasPlanos.MostrarDialogoDescargarSitios.", ex);
        }
    }
    /**
     * Does nothing without an open dialog. Without a connection it shows the no-connection message
     * and the close button; otherwise it starts the poller and the download thread.
     */
    private void DescargarSitios() {
        try {
            if (_diagDescargarSitios == null) {
                return;
            }
            TextView lbMensajes = (TextView) _diagDescargarSitios.findViewById(R.id.lbMensajes);

            if (!getApp().CheckInternet()) {
                lbMensajes.setText(getResources().getString(R.string.msg_sin_conexion));
                ImageButton btClose = (ImageButton)_diagDescargarSitios.findViewById(R.id.btCerrar);
                if (btClose != null) {
                    btClose.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Downloads are limited to the current order's site through the filter's parent field.
            _filtroSitios.RegistroPadre = _objParteServicio.CodigoSitio;

            // Resetting the shared counter to -1 before either thread starts makes the poller
            // treat the download as pending, not as the result of an earlier run.
            _app.SetCuentaSitiosDescarga(-1);
            Hilo_estadoDescargaSitios hilo_estadoSinc = new Hilo_estadoDescargaSitios();
            new Thread(hilo_estadoSinc).start();

            HiloDescargarSitios hilo_descargar = new HiloDescargarSitios(getApp(), _filtroSitios);
            new Thread(hilo_descargar).start();
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasPlanos.DescargarSitios.", ex);
        }
    }
    /**
     * Run on the UI thread by the poller. It shows the close button and appends either an error
     * line or the site count and a completion message to the dialog text.
     */
    private class Hilo_resultadoDescargaSitios implements Runnable {
        private boolean _con_errores;
        public Hilo_resultadoDescargaSitios(boolean con_errores) {
            _con_errores = con_errores;
        }
        @Override
        public void run() {
            try {
                if (_diagDescargarSitios == null) {
                    return;
                }
                TextView lbMensajes;
                ImageButton btClose = (ImageButton)_diagDescargarSitios.findViewById(R.id.btCerrar);
                if (btClose != null) {
                    btClose.setVisibility(View.VISIBLE);
                }
                if (_con_errores) {
                    lbMensajes = (TextView) _diagDescargarSitios.findViewById(R.id.lbMensajes);
                    lbMensajes.setText(lbMensajes.getText() + "Error al Descargar Datos");
                }
                else {
                    lbMensajes = (TextView) _diagDescargarSitios.findViewById(R.id.lbMensajes);
                    if (lbMensajes != null) {
                        lbMensajes.setText(lbMensajes.getText() + "Sitios Descargados: " + String.valueOf(getApp().get_CuentaSitiosDescarga()) + "\nProceso finalizado OK. Pulse Cerrar para continuar.");
                    }
                }
            }
            catch (Exception ex) {
                getApp().Log().LogError("Error ActivityPlagasPlanos.Hilo_resultadoDescargaSitios.", ex);
            }
        }
    }
    /**
     * Runs the web service downloads on a worker thread. It only ever writes -2 to the shared
     * counter itself, for no local database, no connection, or an exception; the poller reads any
     * non-negative value as success.
     */
    private class HiloDescargarSitios implements Runnable {
        private CleanTECApp _app;
        private ObjWsFiltrosSitios _filtros;

        public HiloDescargarSitios(CleanTECApp app, ObjWsFiltrosSitios filtros) {
            _app = app;
            _filtros = filtros;
        }
        @Override
        public void run() {
            // Background priority keeps the download from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            ActualizarDatosCache();
        }

        public void ActualizarDatosCache() {
            try {
                Thread.currentThread().setName("ActivityPlagas.ActualizarDatosCache.");
                if (_app == null) {
                    return;
                }
                if (_app.DBVersion() <= 0.0) {
                    _app.SetCuentaSitiosDescarga(-2);
                    return;
                }
                if (!_app.CheckInternet()) {
                    _app.SetCuentaSitiosDescarga(-2);
                    return;
                }
                // The two tables are requested in order with the same filter; if the first call
                // throws, the second is skipped and the counter becomes -2.
                _app.wsCl().datosTabla("DescargaManual_Sitios_PlagasAux", true, true, "", _filtros);
                _app.wsCl().datosTabla("DescargaManual_Sitios", true, true, "", _filtros);
            } catch (Exception ex) {
                _app.SetCuentaSitiosDescarga(-2);
                _app.Log().LogError("Error ActivityPlagasPlanos.HiloDescargarSitios.ActualizarDatosCache.", ex);
            }
        }
    }
    /**
     * Polls the shared counter every 5 seconds until it is -2 (error), becomes non-negative
     * (success), or the timeout passes (error). A counter that is already non-negative at the
     * start ends the loop at once with _con_errores still false.
     */
    private class Hilo_estadoDescargaSitios implements Runnable {
        private boolean _con_errores;
        public Hilo_estadoDescargaSitios() {
        }
        @Override
        public void run() {
            try {
                // The limit is 90 seconds when SoloContar is set and 600 otherwise; at one check
                // every 5 seconds, 600 seconds allows about 120 checks.
                int timeOut = 90;
                if (!_filtroSitios.SoloContar) {
                    timeOut = 600;
                }

                long iTime1000 = SystemClock.elapsedRealtime();
                // --
                while (true) {
                    if (getApp().get_CuentaSitiosDescarga() < 0) {
                        Thread.sleep(5000);        // esperar 5 segundos
                        if (getApp().get_CuentaSitiosDescarga() == -2) {
                            _con_errores = true;
                            break;
                        }
                        if (getApp().get_CuentaSitiosDescarga() >= 0) {
                            _con_errores = false;
                            break;
                        }
                        // --
                        if (SystemClock.elapsedRealtime() - iTime1000 > (timeOut * 1000)) {
                            _con_errores = true;
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }

                // The dialog's views may only be changed on the UI thread, so the result is posted
                // there.
                ActivityPlagasPlanos.this.runOnUiThread(new ActivityPlagasPlanos.Hilo_resultadoDescargaSitios(_con_errores));
            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityPlagasPlanos.Hilo_estadoDescargaSitios.", ex);
            }
        }
    }

}
