package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import syrador.ad.cleantec.Objetos.ObjSitioTipoServicio;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Service screen: creates a service for a site and a service type, edits a local one, completes a
 * pending one, or shows a completed one read-only. The service's questionnaire is drawn by
 * Cuestionarios into lyPreguntas, which calls back the public methods below for signatures,
 * answer images, voice input, plan shapes, barcodes and serial/lot checks. Saving writes the
 * service to PDA_Tareas through DatosTareas, which sends it unless it is left on hold.
 *
 * Extras: IdTarea (int, a local service), Serie/Numero/NumeroServicio (a pending service, or a
 * completed one with Completado = 1), IdSitio (int, a new service for that site), TagNfc/TimeTagNfc
 * (a site tag or barcode that picks site and type), and ACTION_SEND with EXTRA_STREAM (a shared
 * file attached to the service). A service reopened from hold comes by IdTarea (MainActivity adds
 * EnEspera = 1) and is saved on hold again or completed. Result: RESULT_OK once saved (or when a
 * read-only service is closed), RESULT_CANCELED when left without saving.
 */
public class ServicioModActivity extends BaseActivity {

    private static final int rqCode_Sitio = 2101;
    private static final int rqCode_TipoServicio = 2102;
    private static final int rqCode_Firma = 1889;
    private static final int rqCode_FotoPregunta = 2105;
    private static final int rqCode_Voz = 2106;

    private ObjTarea _objTar = new ObjTarea();
    private ObjTarea getTarea() {
        if (_objTar == null) _objTar = new ObjTarea();
        return _objTar;
    }

    private boolean _SoloLectura = false;
    private boolean _cerrarAct = false;
    private boolean _servPendiente = false;
    private Uri _flCompartido = null;

    // Question buttons that are waiting for the result of another screen.
    private View _btRespFirma = null;
    private View _btRespImg = null;
    private String _pathBmp = "";
    private int _idEditorVoz = 0;
    private int _idEditorCodBarras = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getApp().Log().LogDebug("ServicioModActivity.onCreate.");
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.servicio_mod);

            ImageButton bt = findViewById(R.id.btGuardar);
            if (bt != null) bt.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { ConfirmarGuardar(false); }
            });
            bt = findViewById(R.id.btEspera);
            if (bt != null) {
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServEnEspera)) {
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) { ConfirmarGuardar(true); }
                    });
                } else {
                    bt.setVisibility(View.GONE);
                }
            }
            bt = findViewById(R.id.btCancelar);
            if (bt != null) bt.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { ConfirmarCancelar(); }
            });
            Button btSitio = findViewById(R.id.btSitio);
            if (btSitio != null) btSitio.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { MostrarLSitios(); }
            });
            Button btTipo = findViewById(R.id.btTipoServicio);
            if (btTipo != null) btTipo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { MostrarLTiposServicios(); }
            });

            if (!CargarServicio(getIntent())) {
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            MostrarDatos();
            CargarCuestionario();
            if (_flCompartido != null) FicheroCompartido(_flCompartido);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.onCreate.", ex);
        }
    }

    /** Reads the extras and loads or starts the service. False when the extras name nothing. */
    private boolean CargarServicio(Intent intent) {
        Bundle extras = (intent != null ? intent.getExtras() : null);
        if (extras != null && extras.containsKey("IdTarea")) {
            ObjTarea tar = getApp().dtTareas().getRegistroTarea(extras.getInt("IdTarea"));
            if (tar == null) return false;
            _objTar = tar;
            if (tar.EnEspera && tar.NumeroServicio > 0) _servPendiente = true;
        } else if (extras != null && extras.containsKey("Serie") && extras.containsKey("Numero") && extras.containsKey("NumeroServicio")) {
            String serie = extras.getString("Serie");
            int numero = extras.getInt("Numero");
            int numeroServicio = extras.getInt("NumeroServicio");
            if (extras.getInt("Completado", 0) == 1) {
                _SoloLectura = true;
                _objTar = getApp().dtTareas().getRegistroServicioCompletado(serie, numero, numeroServicio);
            } else {
                _servPendiente = true;
                _objTar = getApp().dtTareas().getRegistroServicioPendiente(serie, numero, numeroServicio);
            }
            if (_objTar == null) return false;
            if (_servPendiente) {
                getTarea().Fecha = new Date();
                getTarea().HIni = new Date();
                getTarea().HFin = new FechaVacia().getDate();
            }
        } else {
            // A new service: for the given site, or for the site and type of a tag or barcode.
            _objTar = new ObjTarea();
            getTarea().idEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            if (extras != null && extras.containsKey("IdSitio")) AsignarSitio(extras.getInt("IdSitio"));
            if (extras != null && extras.containsKey("TagNfc")) {
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(extras.getString("TagNfc", ""));
                if (oSitio != null && oSitio.IdSitio > 0) {
                    AsignarSitio(oSitio.IdSitio);
                    if (oSitio.TipoServicio > 0) AsignarTipoServicio(oSitio.TipoServicio);
                }
            }
        }
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null)
            _flCompartido = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        return true;
    }

    private void AsignarSitio(int idSitio) {
        getTarea().idSitio = idSitio;
        if (idSitio > 0) {
            rowTable row = getApp().dbFunc().rowSitio(idSitio);
            if (row != null) {
                getTarea().codZona = row.getString("CodigoZona");
                getTarea().codArea = row.getString("CodigoArea");
            }
            getTarea().CodCliente = getApp().dbFunc().Sitio_CodCliente(idSitio);
        }
        ActualizarCuestionario();
    }

    private void AsignarTipoServicio(int tipoServicio) {
        getTarea().TipoServicio = tipoServicio;
        getTarea().GrupoEstados = getApp().dbFunc().GrupoEstados_TipoServicio(tipoServicio, getTarea().codArea);
        int estado = getApp().dbFunc().EstadoDefecto_TipoServicio(tipoServicio);
        if (estado > 0) getTarea().set_Estado(estado);
        ActualizarCuestionario();
    }

    /** The questionnaire follows the service type, the date and the site. */
    private void ActualizarCuestionario() {
        if (getTarea().TipoServicio <= 0) return;
        getTarea().CodCuestionario = getApp().dbFunc().CodigoCuestionarioTarea(getTarea().idInterno, getTarea().TipoServicio, getTarea().Fecha, getTarea().idSitio);
    }

    private void MostrarDatos() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
        TextView lbNum = findViewById(R.id.lbNumServicio);
        if (lbNum != null) {
            if (getTarea().NumeroServicio > 0)
                lbNum.setText(getString(R.string.lb_numeroServicio) + getTarea().Serie + "-" + getTarea().Numero + "-" + getTarea().NumeroServicio);
            else
                lbNum.setText(getString(R.string.lb_alta_servicio));
        }
        Button btSitio = findViewById(R.id.btSitio);
        if (btSitio != null) {
            btSitio.setText(getTarea().idSitio != 0 ? getApp().dbFunc().texto_Sitio(getTarea().idSitio) : getString(R.string.lb_sitio));
            // The site of a pending or completed service comes from the server.
            btSitio.setEnabled(!_SoloLectura && !_servPendiente);
        }
        Button btTipo = findViewById(R.id.btTipoServicio);
        if (btTipo != null) {
            btTipo.setText(getTarea().TipoServicio > 0 ? getApp().dbFunc().texto_TipoServicio(getTarea().TipoServicio) : getString(R.string.lb_tipo_servicio));
            btTipo.setEnabled(!_SoloLectura && !_servPendiente);
        }
        TextView lbFecha = findViewById(R.id.lbFecha);
        if (lbFecha != null) lbFecha.setText(sdf.format(getTarea().HIni));
        EditText txtObserv = findViewById(R.id.txtObserv);
        if (txtObserv != null) {
            txtObserv.setText(getTarea().Observaciones);
            txtObserv.setEnabled(!_SoloLectura);
        }
        if (_SoloLectura) {
            View v = findViewById(R.id.btEspera);
            if (v != null) v.setVisibility(View.GONE);
        }
    }

    private void CargarCuestionario() {
        LinearLayout ly = findViewById(R.id.lyPreguntas);
        if (ly == null) return;
        ly.removeAllViews();
        if (getTarea().CodCuestionario > 0)
            getApp().dtCuest().CargarCuestionario(this, getTarea(), ly, true);
    }

    private void MostrarLSitios() {
        Intent intent = new Intent(this, ActivityLTabla.class);
        intent.putExtra("sql", " SELECT CodigoInterno, Codigo, Descripcion FROM Sitios ORDER BY Descripcion ");
        intent.putExtra("titulo", getString(R.string.lb_sitio));
        intent.putExtra("valuefield", 0);
        intent.putExtra("cols_width", "0;1;3");
        intent.putExtra("tabla", "Sitios");
        startActivityForResult(intent, rqCode_Sitio);
    }

    private void MostrarLTiposServicios() {
        Intent intent = new Intent(this, ActivityLTabla.class);
        intent.putExtra("sql", " SELECT CodigoInterno, Codigo, Descripcion FROM TiposServicios ORDER BY Descripcion ");
        intent.putExtra("titulo", getString(R.string.lb_tipo_servicio));
        intent.putExtra("valuefield", 0);
        intent.putExtra("cols_width", "0;1;3");
        intent.putExtra("tabla", "TiposServicios");
        startActivityForResult(intent, rqCode_TipoServicio);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity reopens this screen when it was the last one open.
        if (!_cerrarAct && !_SoloLectura) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefs.edit().putString("last_activity", "ServicioModActivity").apply();
        }
    }

    @Override
    public void onBackPressed() {
        ConfirmarCancelar();
    }

    @Override
    public void onDestroy() {
        try {
            getApp().dtCuest().FormularioDestroy(this);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.onDestroy.", ex);
        }
        super.onDestroy();
    }

    private void QuitarLastActivity() {
        _cerrarAct = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putString("last_activity", "").apply();
    }

    private void ConfirmarGuardar(final boolean enEspera) {
        if (_SoloLectura) {
            QuitarLastActivity();
            setResult(RESULT_OK);
            finish();
            return;
        }
        new AlertDialog.Builder(this).setMessage("¿Desea Guardar el Servicio?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) { GuardarRegistro(enEspera); }
                })
                .setNegativeButton("No", null).show();
    }

    private void ConfirmarCancelar() {
        if (_SoloLectura) {
            QuitarLastActivity();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new AlertDialog.Builder(this).setMessage(getString(R.string.msg_pregunta_cancelar_salir))
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }

    /**
     * Saves the service. It needs a site (or zone, vehicle or container) and a service type, and a
     * complete questionnaire unless it is left on hold. A pending service that is saved is taken
     * off the pending list.
     */
    boolean GuardarRegistro(boolean enEspera) {
        try {
            ObjTarea tarea = getTarea();
            if (tarea.idSitio == 0 && tarea.codZona.equals("") && tarea.idVehiculo <= 0 && tarea.CodigoContenedor <= 0) {
                getApp().myToast(R.string.clm_datosincompletos);
                return false;
            }
            if (tarea.idSitio < 0) {
                int idSitio = getApp().Get_IdNewSite(tarea.idSitio);
                if (idSitio > 0) tarea.idSitio = idSitio;
            }
            if (tarea.TipoServicio <= 0) {
                getApp().myToast(R.string.msg_indicar_tipos_servicios);
                return false;
            }
            if (tarea.CodCuestionario > 0) {
                if (!enEspera) {
                    String err = getApp().dtCuest().ComprobarCuestionario(this, tarea);
                    if (err.length() > 0) {
                        getApp().MostrarMensajeEmergente(this, err);
                        return false;
                    }
                }
                if (!getApp().dtCuest().GuardarCuestionario(this, tarea, true)) {
                    getApp().myToastShort("Error al Guardar Cuestionario Servicio");
                    return false;
                }
            }
            EditText txtObserv = findViewById(R.id.txtObserv);
            if (txtObserv != null) tarea.Observaciones = txtObserv.getText().toString();
            tarea.GpsLatitud = getApp().GpsLatitud();
            tarea.GpsLongitud = getApp().GpsLongitud();
            tarea.Gps = getApp().EsGps();
            tarea.EnEspera = enEspera;
            if (!enEspera) tarea.HFin = new Date();

            if (!getApp().dtTareas().GuardarTarea(tarea)) {
                getApp().myToast_guardado(R.string.lb_registro, false);
                return false;
            }
            getApp().myToast_guardado(R.string.lb_registro);
            if (_servPendiente && !enEspera && tarea.NumeroServicio > 0)
                getApp().dtTareas().BorrarServicioPendiente(tarea.Serie, tarea.Numero, tarea.NumeroServicio);

            QuitarLastActivity();
            setResult(RESULT_OK);
            finish();
            return true;
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.GuardarRegistro.", ex, true);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == rqCode_Sitio && resultCode == RESULT_OK && data != null && data.getStringExtra("value") != null) {
                AsignarSitio(Integer.parseInt(data.getStringExtra("value")));
                MostrarDatos();
                CargarCuestionario();
            } else if (requestCode == rqCode_TipoServicio && resultCode == RESULT_OK && data != null && data.getStringExtra("value") != null) {
                AsignarTipoServicio(Integer.parseInt(data.getStringExtra("value")));
                MostrarDatos();
                CargarCuestionario();
            } else if (requestCode == rqCode_Firma && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                Object firma = data.getExtras().get("firma");
                Object borrarFirma = data.getExtras().get("borrar_firma");
                if (firma != null) {
                    String ruta = GuardarBytes((byte[]) firma, ".png");
                    ObjTareaFichero fl = NuevoFichero(ruta);
                    fl.EsFirma = true;
                    getTarea().GuardarFichero(fl);
                    if (_btRespFirma != null) _btRespFirma.setTag(fl.NumFichero);
                } else if (borrarFirma != null) {
                    getTarea().BorrarFichero((ObjTareaFichero) borrarFirma);
                    if (_btRespFirma != null) _btRespFirma.setTag(0);
                }
                _btRespFirma = null;
            } else if (requestCode == rqCode_FotoPregunta) {
                if (resultCode == RESULT_OK && _btRespImg != null && new File(_pathBmp).exists()) {
                    getApp().ReducirImagen(_pathBmp);
                    Cuestionarios.InfoRespuesta info = InfoRespuestaBoton(_btRespImg);
                    ObjTareaFichero fl = NuevoFichero(_pathBmp);
                    if (info.NumeroFichero > 0) fl.NumFichero = info.NumeroFichero;
                    getTarea().GuardarFichero(fl);
                    info.NumeroFichero = fl.NumFichero;
                    _btRespImg.setTag(info);
                }
                _btRespImg = null;
            } else if (requestCode == rqCode_Voz) {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> textos = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (textos != null && textos.size() > 0) EscribirEnEditor(_idEditorVoz, textos.get(0));
                }
                _idEditorVoz = 0;
            } else {
                IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scan != null) {
                    if (scan.getContents() != null) EscribirEnEditor(_idEditorCodBarras, scan.getContents());
                    _idEditorCodBarras = 0;
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.onActivityResult.", ex);
        }
    }

    private void EscribirEnEditor(int idEditor, String texto) {
        if (idEditor == 0) return;
        View v = findViewById(idEditor);
        if (v instanceof TextView) ((TextView) v).setText(texto);
    }

    private Cuestionarios.InfoRespuesta InfoRespuestaBoton(View bt) {
        if (bt.getTag() instanceof Cuestionarios.InfoRespuesta) return (Cuestionarios.InfoRespuesta) bt.getTag();
        return getApp().dtCuest().new InfoRespuesta();
    }

    private ObjTareaFichero NuevoFichero(String ruta) {
        ObjTareaFichero fl = new ObjTareaFichero();
        fl.IdTarea = getTarea().idInterno;
        fl.NumFichero = 0;
        fl.RutaFichero = ruta;
        fl.NombreFichero = new File(ruta).getName();
        return fl;
    }

    private String GuardarBytes(byte[] bytes, String extension) throws Exception {
        String ruta = getApp().CarpetaCapturas() + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + extension;
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(ruta));
        bos.write(bytes);
        bos.flush();
        bos.close();
        return ruta;
    }

    /** A file shared from another app is copied to the captures folder and attached to the service. */
    private void FicheroCompartido(Uri uri) {
        try {
            String nombre = uri.getLastPathSegment();
            if (nombre == null || nombre.equals("")) nombre = "fichero";
            if (nombre.contains("/")) nombre = nombre.substring(nombre.lastIndexOf('/') + 1);
            File destino = new File(getApp().CarpetaCapturas(), nombre);
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) return;
            OutputStream out = new FileOutputStream(destino);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.close();
            in.close();
            ObjTareaFichero fl = NuevoFichero(destino.getAbsolutePath());
            fl.TipoFichero = (BitmapFactory.decodeFile(destino.getAbsolutePath()) != null ? 1 : 0);
            getTarea().GuardarFichero(fl);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.FicheroCompartido.", ex);
        }
    }

    // ************************************************************************************
    // Called by Cuestionarios for the questions of the service's questionnaire
    // ************************************************************************************

    /** Signature question: ActivityFirma draws (or shows and deletes) the signature file in the button's tag. */
    public void CapturarFirma(View view, int numeroPregunta) {
        try {
            if (_SoloLectura) return;
            _btRespFirma = view;
            Intent intent = new Intent(this, ActivityFirma.class);
            if (view != null && view.getTag() instanceof Integer) {
                int numFichero = (Integer) view.getTag();
                intent.putExtra("NumeroFichero", numFichero);
                if (numFichero > 0) intent.putExtra("Fichero", getTarea().ObtenerFichero(numFichero));
            }
            startActivityForResult(intent, rqCode_Firma);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.CapturarFirma.", ex);
        }
    }

    /** Voice input for a text, number or list question, in the language of the button's tag. */
    public void CrearDialogoReconocimientoVoz(View view, String lenguaje) {
        try {
            if (_SoloLectura || view == null) return;
            _idEditorVoz = Cuestionarios._prefixEd + (view.getId() - Cuestionarios._prefixBtVoz);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            if (lenguaje != null && !lenguaje.equals("")) intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lenguaje);
            startActivityForResult(intent, rqCode_Voz);
        } catch (ActivityNotFoundException nf) {
            getApp().myToast(R.string.msg_aplicacion_no_encontrada);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.CrearDialogoReconocimientoVoz.", ex);
        }
    }

    /** Plan question: edits the shapes drawn on the plan, kept in the button's InfoRespuesta. */
    public void CrearDialogoPlano(View view) {
        try {
            if (view == null) return;
            final Cuestionarios.InfoRespuesta info = InfoRespuestaBoton(view);
            final View boton = view;
            final EditText txt = new EditText(this);
            txt.setText(info.FormasPlano);
            txt.setEnabled(!_SoloLectura);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle("Plano").setView(txt);
            if (!_SoloLectura) {
                dlg.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        info.FormasPlano = txt.getText().toString();
                        boton.setTag(info);
                    }
                });
            }
            dlg.setNegativeButton("Cancelar", null).show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.CrearDialogoPlano.", ex);
        }
    }

    /** Barcode question: the scanned code is written into the editor whose id is given. */
    public void AsignarCodigoBarras(Integer idEditor) {
        try {
            if (_SoloLectura || idEditor == null) return;
            _idEditorCodBarras = idEditor;
            new IntentIntegrator(this).initiateScan();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.AsignarCodigoBarras.", ex);
        }
    }

    /** True when the text is a lot or a serial number of a product. */
    public boolean ExisteProductoNumSerieLote(String codigo) {
        if (codigo == null || codigo.equals("")) return false;
        try {
            List<rowTable> filas = getApp().dbHelp().ExecuteDataRows(" SELECT Lote, NumeroSerie FROM Productos_LotesNumerosSerie ");
            if (filas == null) return false;
            for (rowTable fila : filas) {
                if (codigo.equalsIgnoreCase(fila.getString("Lote")) || codigo.equalsIgnoreCase(fila.getString("NumeroSerie")))
                    return true;
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.ExisteProductoNumSerieLote.", ex);
        }
        return false;
    }

    /**
     * Image question: with an image already taken it is shown, with the choice of a new one or of
     * deleting it; without one the camera opens straight away.
     */
    public void CrearDialogoPreguntaImagen(View btnImagenPregunta, int numPregunta) {
        try {
            if (btnImagenPregunta == null || numPregunta <= 0) return;
            final View boton = btnImagenPregunta;
            final Cuestionarios.InfoRespuesta info = InfoRespuestaBoton(boton);
            final ObjTareaFichero fl = (info.NumeroFichero > 0 ? getTarea().ObtenerFichero(info.NumeroFichero) : null);
            if (fl == null) {
                if (!_SoloLectura) CapturarFotoPregunta(boton);
                return;
            }
            ImageView img = new ImageView(this);
            Bitmap bmp = BitmapFactory.decodeFile(fl.RutaFichero);
            if (bmp != null) img.setImageBitmap(bmp);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.lb_imagen_respuesta)).setView(img);
            if (!_SoloLectura) {
                dlg.setPositiveButton("Nueva", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) { CapturarFotoPregunta(boton); }
                });
                dlg.setNeutralButton("Borrar", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        getTarea().BorrarFichero(fl);
                        info.NumeroFichero = 0;
                        boton.setTag(info);
                        getApp().myToastShort(R.string.msg_fichero_borrado);
                    }
                });
            }
            dlg.setNegativeButton("Cerrar", null).show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.CrearDialogoPreguntaImagen.", ex);
        }
    }

    private void CapturarFotoPregunta(View boton) {
        try {
            _btRespImg = boton;
            _pathBmp = getApp().CarpetaCapturas() + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + ".jpg";
            File fl = new File(_pathBmp);
            Uri uri = Uri.fromFile(fl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", fl);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, rqCode_FotoPregunta);
        } catch (ActivityNotFoundException nf) {
            _btRespImg = null;
            getApp().myToast(R.string.msg_aplicacion_no_encontrada);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioModActivity.CapturarFotoPregunta.", ex);
        }
    }
}
