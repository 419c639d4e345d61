/*
 * Answers one questionnaire for a clock-in record, lets the user attach images to its questions,
 * and stores everything locally; unless the caller asks otherwise, it then transmits the data.
 * onCreate reads the record id, questionnaire code and flags from the intent, has the
 * questionnaire helper build the question views, and may schedule an automatic save. On success
 * GuardarRespuestas validates and stores the answers, writes the in-memory file list to
 * PDA_FichajeEmpleado_Ficheros and finishes the activity. Per question, CrearDialogoPreguntaImagen
 * opens a dialog and keeps it, the question's button and the question number in fields that
 * CapturarFoto's result handling, GuardarImagenRespuesta and BorrarImagenRespuesta rely on, so the
 * dialog must be open before those act. Image changes only touch the Ficheros list until
 * GuardarRespuestas persists it.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import syrador.ad.cleantec.Objetos.ObjFichajeFichero;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityResponderCuestionario extends BaseActivity {

    /**
     * Clock-in record id and questionnaire code, both taken from the launching intent; each must
     * end up greater than zero or onCreate closes the screen as cancelled.
     */
    private int _idFichaje = 0;
    private int _codCuest = 0;
    /**
     * Entry-or-exit flag, passed to every questionnaire call and stored as 0 or 1 in the EsSalida
     * column of the file table, so files of the same record are kept apart by it.
     */
    private boolean _esSalida = false;
    /**
     * Set only once the answers themselves are stored; GuardarRespuestas returns it from its catch
     * block, and the auto-save timer checks it before closing as cancelled.
     */
    private boolean _guardado = false;
    /**
     * Set by every cancel path so that a pending auto-save run does nothing.
     */
    private boolean _cancelado = false;
    private boolean _guardarAuto = false;
    private boolean _modoKiosko = false;
    /**
     * When true, a successful save transmits nothing and instead returns a result intent carrying
     * DatosObligatorios.
     */
    private boolean _datosOblig = false;
    /**
     * State of the open image dialog: the dialog, the question's image button whose tag holds an
     * InfoRespuesta, and the question number. They are set together in CrearDialogoPreguntaImagen
     * and cleared together when the dialog is cancelled; the image methods return early unless all
     * three are set.
     */
    private Dialog _diagRespImg = null;
    private View _btRespImg = null;
    private int _curNumPregImg = 0;
    /**
     * Request codes that tell the camera and gallery results apart in onActivityResult.
     */
    private static final int rqCode_FotoScan = 1886;
    private static final int rqCode_Foto = 1888;
    private static final int rqCode_FotoPregSel = 41001;
    /**
     * _pathBmp is the file path of the image now in the dialog: set before the camera starts,
     * replaced by the copied gallery file or the moved capture, and written into RutaFichero when
     * the image is saved. _pathFlSel takes its place when _flNoImg is true.
     */
    private String _pathBmp = "", _pathFlSel = "", _nombreFichero = "";
    private boolean _camaraSamsung = false;
    /**
     * _imgCambiada marks that a new image was captured or picked, so saving must write a file;
     * _imgRotada is passed on to image file generation.
     */
    private boolean _imgCambiada = false;
    private boolean _flNoImg = false;
    private boolean _imgRotada = false;
    /**
     * Preferred bitmap source when saving; when null, the bitmap is taken from the dialog's
     * ImageView instead.
     */
    private Bitmap _currentBmp = null;
    /**
     * Both are read from terminal parameters in onCreate: whether an image needs a name before it
     * can be saved, and whether a new image is saved straight after capture without pressing Save.
     */
    private boolean _nombreFotoOblig = false, _guarFotSinConf = false;
    //Ficheros:
    private List<ObjFichajeFichero> Ficheros = new ArrayList<ObjFichajeFichero>();
    /**
     * Ficheros is the in-memory list of files attached to this record, keyed by NumFichero as
     * assigned by SiguienteNumeroFichero; question buttons point to entries through
     * InfoRespuesta.NumeroFichero. Nothing reaches the database until GuardarRespuestas writes the
     * list. FicherosBorrados collects entries removed by BorrarFichero, and GuardarFichero takes
     * an entry back out when its number is used again.
     */
    private List<ObjFichajeFichero> FicherosBorrados = new ArrayList<ObjFichajeFichero>();

    /**
     * Builds the screen and reads the intent extras. It closes at once with RESULT_CANCELED when
     * an id is missing or no question loads; otherwise it fills lyPreguntas and arms the optional
     * auto-save timer. Any exception is only logged, leaving the screen as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try  {
            super.onCreate(savedInstanceState);

            // Portrait is forced unless the device is one of the two tablet kinds or the
            // rotate-screen parameter is on.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.responder_cuestionario);
            //
            this.setTitle(getString(R.string.lb_responder_cuestionario));

            //:Guardar:
            ImageButton imgGuardar = (ImageButton) findViewById(R.id.btGuardar);
            // The layout offers either a Save or an Accept button, and both call
            // GuardarRespuestas. Accept is not null-checked, so a layout without Save has to
            // contain Accept.
            if(imgGuardar!=null) {
                if (_app.EsTabletHuellas())
                    ModifyHeight(imgGuardar, 2.0); //Aumentar altura botones.
                 imgGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                   public void onClick(View v) {
                        GuardarRespuestas();
                    }
                });
            }else {
                //:Aceptar: (Siempre debe haber botón Aceptar)
                ImageButton imgAceptar = (ImageButton) findViewById(R.id.btAceptar);
                if (_app.EsTabletHuellas())
                    ModifyHeight(imgAceptar, 2.0); //Aumentar altura botones.
                imgAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuardarRespuestas();
                    }
                });
            }

            //Cancelar:
            ImageButton imgCancelar = (ImageButton) findViewById(R.id.btCancelar);
            // Cancel sets _cancelado before finishing so that a pending auto-save won't run; from
            // API 21, finishAndRemoveTask also drops the task from the recent-apps list.
            if(imgCancelar!=null) {
                if (_app.EsTabletHuellas())
                    ModifyHeight(imgCancelar, 2.0); //Aumentar altura botones.
                imgCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //FINALIZAR!
                        _cancelado = true;
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();
                        System.gc();
                    }
                });
            }

            //Teclado (para algunos pad):
            ImageButton imgTeclado = (ImageButton) findViewById(R.id.btTeclado);
            // The hide-keyboard button is shown only on the two tablet kinds; elsewhere it is
            // removed from the layout with GONE.
            if (imgTeclado != null) {
                if (getApp().EsTabletZk() || getApp().EsTabletHuellas()) {
                    imgTeclado.setVisibility(View.VISIBLE);
                    imgTeclado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ocultarTeclado();
                        }
                    });
                } else
                    imgTeclado.setVisibility(View.GONE);
            }

            //Datos Extras:
            if(getIntent() != null)  {
                Bundle extras = getIntent().getExtras();
                // EsSalida becomes true by the mere presence of its key, whatever its value.
                // IdFichaje and CodigoCuestionario are kept only when positive, and GuardarAuto is
                // an int that counts as on when positive. ModoKiosko and DatosObligatorios are
                // read as booleans defaulting to false.
                if (extras != null) {
                    //Es Salida?
                    if (extras.containsKey("EsSalida"))
                        _esSalida = true;
                    //Id Fichaje:
                    if (extras.containsKey("IdFichaje"))
                        if (extras.getInt("IdFichaje", 0) > 0)
                            _idFichaje = extras.getInt("IdFichaje", 0);
                    //Cod Cuestionario:
                    if (extras.containsKey("CodigoCuestionario"))
                        if (extras.getInt("CodigoCuestionario", 0) > 0)
                            _codCuest = extras.getInt("CodigoCuestionario", 0);
                    //GuardarAuto:
                    if(extras.containsKey("GuardarAuto"))
                        if(extras.getInt("GuardarAuto",0)> 0)
                            _guardarAuto = true;
                    //ModoKiosko:
                    if(extras.containsKey("ModoKiosko"))
                        _modoKiosko = extras.getBoolean("ModoKiosko", false);
                    //DatosObligatorios:
                    if(extras.containsKey("DatosObligatorios"))
                        _datosOblig = extras.getBoolean("DatosObligatorios", false);

                }
            }

            // finish() does not stop onCreate from running on, so the return is needed to skip
            // loading questions without a valid record and questionnaire.
            if (_codCuest<=0 || _idFichaje<=0) {
                //FINALIZAR!
                _cancelado = true;
                setResult(RESULT_CANCELED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finish();
                System.gc();
                return;
            }



            //Cargar datos cuestionarios:
            LinearLayout lyPreguntas = (LinearLayout) findViewById(R.id.lyPreguntas);
            if (lyPreguntas != null) {
                Log.i("syrador.ad.cleantec", "CargarCuestionarioFichaje; " + String.valueOf(_idFichaje));
                // The questionnaire helper builds the question views inside lyPreguntas, and
                // numPreguntasCargadas then reports how many it built.
                getApp().dtCuest().CargarCuestionarioFichaje(ActivityResponderCuestionario.this, null, lyPreguntas, _codCuest, _esSalida,_idFichaje);

                int numPreg = getApp().dtCuest().numPreguntasCargadas();
                // With no question loaded there is nothing to answer, so the screen closes as
                // cancelled.
                if (numPreg <= 0) {
                    //FINALIZAR!
                    _cancelado = true;
                    setResult(RESULT_CANCELED);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finish();
                    System.gc();
                    return;
                }

                if (_guardarAuto) {
                    // Allows 8 seconds per question plus 6. For example, 5 questions wait 5*8+6 =
                    // 46 s, posted as 46000 ms.
                    final int delaySeconds = numPreg*8+6; //Esperar : 8s x nº preg + 6s
                    // The no-argument Handler uses the looper of the creating thread, here the UI
                    // thread, so the delayed save touches views on the thread that owns them.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After Cancel (_cancelado), a save or back, the activity is finishing,
                            // so the pending auto-save does nothing.
                            if(_cancelado== false && !isFinishing()) {
                                Log.i("syrador.ad.cleantec", "GuardarRespuestas; " + String.valueOf(_idFichaje));
                                // If validation or storing fails, the screen closes as cancelled
                                // unless the answers were already stored. On success
                                // GuardarRespuestas has already finished the activity itself.
                                if (!GuardarRespuestas()) {
                                    if (!_guardado) {
                                        //FINALIZAR!
                                        setResult(RESULT_CANCELED);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                            finishAndRemoveTask();
                                        else
                                            finish();
                                        System.gc();
                                    }
                                }
                            }
                        }
                    }, delaySeconds * 1000); //ms = delaySeconds x 1000
                }
            }

            _nombreFotoOblig = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NombreFotoOblig);
            _guarFotSinConf = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_GuardarFotosSinConfr);

            //ModoKiosko (Quitar barra inferior):
            if(_modoKiosko) {
                // Kiosk mode hides the status and navigation bars in sticky immersive mode. The
                // listener hides them again whenever the FULLSCREEN bit is found cleared, which
                // means the bars came back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    final View decorView = getWindow().getDecorView();
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityResponderCuestionario.OnCreate.",ex);
        }
    }

    /**
     * Validates and stores the answers, then writes every Ficheros entry to
     * PDA_FichajeEmpleado_Ficheros, transmits or hands back to the caller, and finishes with
     * RESULT_OK. It returns false without finishing when the layout is missing or validation or
     * the answer save fails. A later exception returns true, because the answers are already
     * stored.
     */
    private boolean GuardarRespuestas() {
        try  {
            LinearLayout lyPreguntas = (LinearLayout) findViewById(R.id.lyPreguntas);
            if (lyPreguntas == null) return false;

            //Comprobar Datos:
            String msg = getApp().dtCuest().ComprobarCuestionarioFichaje(ActivityResponderCuestionario.this, null, _codCuest, _esSalida, _idFichaje);

            // An empty message means the answers passed validation; otherwise the message is shown
            // and the user can correct the answers and retry.
            if (!msg.equals("")) {
                getApp().myToast(msg);
                return false;
            }

            //Guardar:
            if (!getApp().dtCuest().GuardarCuestionarioFichajeEmpleado(ActivityResponderCuestionario.this, _idFichaje, _codCuest, _esSalida)) {
                getApp().myToast_guardado(R.string.lb_cuestionario,false);
                return false;
            }

            // From here on the answers are stored, so the catch block reports success even if
            // writing files or transmitting fails afterwards.
            _guardado = true;

            //Ficheros:
            if (Ficheros != null)
                if (Ficheros.size() > 0) {
                    // Each file is upserted. A row with the same IdFichaje, NumeroFichero and
                    // EsSalida is updated, otherwise a row is inserted; ExecuteScalar_Int
                    // returning null is taken to mean no row.
                    for (ObjFichajeFichero fichero : Ficheros) {
                        String _esSalSql = "0";
                        if (_esSalida) _esSalSql = "1";

                        //Ya existe?
                        String sqlSt = " SELECT NumeroFichero FROM PDA_FichajeEmpleado_Ficheros "
                                + " WHERE IdFichaje = " + String.valueOf(_idFichaje)
                                + " \tAND NumeroFichero = " + String.valueOf(fichero.NumFichero);
                        sqlSt += " \tAND EsSalida = " + _esSalSql;
                        Object _scalar = _app.dbHelp().ExecuteScalar_Int(sqlSt);
                        boolean _insert = _scalar == null;
                        String sql = "";
                        if (_insert) {
                            // A missing rowguid gets a random UUID, kept on the object so a second
                            // save in this session reuses the same value.
                            if (fichero.rowguid.equals(""))
                                fichero.rowguid = UUID.randomUUID().toString();
                            sql = " INSERT INTO PDA_FichajeEmpleado_Ficheros ( ";
                            sql += " IdFichaje, EsSalida, NumeroFichero, TipoFichero, ";
                            sql += " NombreFichero, RutaFichero, Observaciones, ";
                            sql += " Traspasado, EsFirma, RowGuid ";
                            sql += " ) VALUES ( ";
                            sql += " " + String.valueOf(_idFichaje) + ", ";
                            sql += " " + _esSalSql + ", ";
                            sql += " " + String.valueOf(fichero.NumFichero) + ", "; //NumeroFichero
                            sql += " " + String.valueOf(fichero.TipoFichero) + ", ";
                            // Single quotes are doubled so that each text stays one SQL string
                            // literal; for example it's becomes 'it''s'.
                            sql += " '" + fichero.NombreFichero.replace("'", "''") + "', ";
                            sql += " '" + fichero.RutaFichero.replace("'", "''") + "', ";
                            sql += " '" + fichero.Observaciones.replace("'", "''") + "', ";
                            // New rows start with Traspasado and EsFirma both 0.
                            sql += " 0, 0, '" + fichero.rowguid.replace("'", "''") + "' ";
                            sql += " ) ";
                        } else {
                            sql = " UPDATE PDA_FichajeEmpleado_Ficheros SET ";
                            sql += " NombreFichero = '" + fichero.NombreFichero.replace("'", "''") + "', ";
                            sql += " RutaFichero = '" + fichero.RutaFichero.replace("'", "''") + "', ";
                            sql += " Observaciones = '" + fichero.Observaciones.replace("'", "''") + "', ";
                            // Updating sets Traspasado back to 0, so the changed row is marked as
                            // not transferred.
                            sql += "    Traspasado = 0 ";
                            sql += " WHERE IdFichaje = "+ String.valueOf(_idFichaje);
                            sql += " \tAND NumeroFichero = "+ String.valueOf(fichero.NumFichero);
                            sql += " \tAND EsSalida = "+_esSalSql;
                        }

                        _app.dbHelp().ExecuteNonQuery(sql);
                    }
                }

            Intent i = null;

            // In normal mode data is sent right away: pending transmissions are refreshed first,
            // then the answers and files of this record are sent. In mandatory-data mode nothing
            // is sent here, and the caller receives DatosObligatorios=true in the result intent.
            if (!_datosOblig) {

                //Actualizar Transmisiones pendientes de enviar (enviar datos ficheros):
                _app.envWs().ActualizarTransPendientes();

                //Transmitir respuestas y ficheros:
                _app.envWs().TransmitirFichajeEmpleadoRespuestas(_idFichaje);
                _app.envWs().TransmitirFichajeEmpleadoFicheros(_idFichaje);

            } else {
                i = new Intent();
                i.putExtra("DatosObligatorios", true);
            }

            //FINALIZAR!
            setResult(RESULT_OK, i);
            // In normal mode i is still null, so the RESULT_OK result carries no data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
              else
                finish();
            System.gc();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityResponderCuestionario.GuardarRespuestas.",ex);
            //Si las respuestas ya se guardaron, se considera guardado:
            return _guardado;
        }
        return true;
    }

    /////////////

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs or the camera close, which can bring the bars back, so
        // kiosk mode reapplies the immersive flags every time focus is gained.
        if(_modoKiosko && hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    /**
     * Scales a button's fixed layout height by factor; for example 60 px with factor 2.0 becomes
     * 120. Nothing changes for a null button, for a factor of zero or less or exactly 1.0, or for
     * a height that isn't positive. That last case covers the negative MATCH_PARENT and
     * WRAP_CONTENT constants.
     */
    private void ModifyHeight(ImageButton imageButton,Double factor) {
        try {

            if (imageButton  == null) return;
            if (factor <= 0.0) return;

            if (factor == 1.0) return;

            ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
            if (layoutParams.height > 0) {
                int newHeight = (int) (factor * layoutParams.height);
                if (newHeight > 0) {
                    layoutParams.height = newHeight;
                    imageButton.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityResponderCuestionario.ModifyHeight.",e);
        }
    }
    //////////////////////////////////////////

        //Diálogo Imagen Respuesta:
    public void CrearDialogoPreguntaImagen(View btRespImg, int numPreg)
    {
        // Opens the image dialog for one question. The button's tag holds an InfoRespuesta whose
        // NumeroFichero points into Ficheros, with 0 meaning no image yet. A null button or a
        // question number of zero or less returns without opening anything.
        if(btRespImg == null) {
            System.gc();
            return;
        }
        if(numPreg<=0){
            System.gc();
            return;
        }
        try {
            Cuestionarios.InfoRespuesta infoFichero = getApp().dtCuest().new InfoRespuesta();
            if(btRespImg.getTag()!=null) infoFichero = (Cuestionarios.InfoRespuesta) btRespImg.getTag();

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View vDialogView = inflater.inflate(R.layout.dialog_respimagen, null);
            // The dialog view is made at least 96% of the visible window frame; for example a
            // 1000x800 frame gives at least 960x768.
            vDialogView.setMinimumWidth((int)(displayRectangle.width() * 0.96f));
            vDialogView.setMinimumHeight((int)(displayRectangle.height() * 0.96f));

            final Dialog dialog = new Dialog(this);
            _diagRespImg = dialog;
            dialog.setContentView(vDialogView);
            dialog.setTitle(getString(R.string.lb_imagen_respuesta));

            //Cancel:
            ImageButton imgFlCancelar = (ImageButton) dialog.findViewById(R.id.btCancelar);
            if(imgFlCancelar!=null) imgFlCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _btRespImg = null;
                    _curNumPregImg = 0;
                    if(_diagRespImg!=null) _diagRespImg.cancel();
                }
            });

            //Botón Nueva Imatge:
            ImageButton imgNueva = (ImageButton) dialog.findViewById(R.id.btCapturar);
            if (imgNueva != null) imgNueva.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CapturarFoto();
                }
            });

            //Seleccionar imagen de la galería si está activado:
            ImageButton imbBase = (ImageButton) dialog.findViewById(R.id.btSeleccionar);
            // Picking from the gallery is offered only when the terminal parameter allows it, and
            // its result comes back under rqCode_FotoPregSel.
            if (imbBase != null) {
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFotoPreguntas)){
                    imbBase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Seleccionar Fichero"), rqCode_FotoPregSel);
                        }
                    });
                } else {
                    imbBase.setVisibility(View.GONE);
                }
            }

            //Botón Fichero Guardar:
            ImageButton imgFlGuardar = (ImageButton) dialog.findViewById(R.id.btFlGuardar);
            // Save inside the dialog passes cerrar = true, so the dialog closes once the image is
            // saved.
            if(imgFlGuardar!=null) imgFlGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuardarImagenRespuesta(true);
                }
            });

            //Botón Fichero Borrar:
            ImageButton imgFlBorrar = (ImageButton) dialog.findViewById(R.id.btFlBorrar);
            if(imgFlBorrar!=null) imgFlBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BorrarImagenRespuesta();
                }
            });

            // The shared state is set before show() and before the camera starts, because Save,
            // Delete and onActivityResult all return early without it.
            _btRespImg = btRespImg;
            _curNumPregImg = numPreg;
            dialog.setCanceledOnTouchOutside(false);
            // cancel() from the Cancel, Save and Delete paths all end here. The shown bitmap is
            // recycled and the shared dialog state cleared, so a camera result that arrives later
            // finds no dialog and is neither shown nor saved.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    //Liberar memòria:
                    if(_diagRespImg!=null) {
                        try {
                            ImageView imgFl = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
                            if (imgFl!=null){
                                if (imgFl.getDrawable() != null) {
                                    android.graphics.Bitmap bitmap = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                                    if (bitmap != null) bitmap.recycle();
                                }
                                System.gc();
                                imgFl.setImageDrawable(null);
                            }
                        } catch (Exception ex) {}
                    }

                    _btRespImg = null;
                    _curNumPregImg = 0;
                    _diagRespImg = null;
                }
            });
            dialog.show();

            // When an image is already attached it is loaded into the dialog; otherwise the camera
            // starts straight away.
            if(infoFichero.NumeroFichero >0){ //Ya existe imagen:
                CargarImagenRespuesta(infoFichero.NumeroFichero);
                return;
            } else {//No hay: Tomar foto!!!
               //Capturar Foto:
               CapturarFoto();
            }
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityResponderCuestionario.CrearDialogoPreguntaImagen.",e);
        } finally {
            System.gc();
        }
    }

    /**
     * Starts the camera with the normal request code.
     */
    public void CapturarFoto() {
        CapturarFoto(false);
    }
    /**
     * Launches the system camera to write a JPEG into the captures folder. The file is named from
     * the current time as yyyyMMddHHmmss plus .jpg. Its path goes into _pathBmp before launching,
     * since onActivityResult reads the image from that path; scan only changes the request code.
     */
    public void CapturarFoto(boolean scan) {
        try {

            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
            String imageCorrectedName = s.format(new Date()) + ".jpg";

            _pathBmp = _app.CarpetaCapturas() + "/" +imageCorrectedName;
            _nombreFichero = "";

            File imagesFolder = new File(_pathBmp);

            Uri uriSavedImage = Uri.fromFile(imagesFolder);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriSavedImage = FileProvider.getUriForFile(ActivityResponderCuestionario.this, "syrador.ad.cleantec.ServicioModActivity", imagesFolder);
            }

            String action = MediaStore.ACTION_IMAGE_CAPTURE;
            Intent imageIntent = new Intent(action);
            // MediaStore.EXTRA_QUICK_CAPTURE is not in the current SDK; this is its value.
            imageIntent.putExtra("android.intent.extra.quickCapture", true);
            // The front camera is requested only when the parameter is on and the device is not a
            // ZK tablet.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal)) {
                if (!getApp().EsTabletZk()) { //No en tablets ZK
                    imageIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                }
            }

            // Detects whether the manufacturer's own camera app will handle the capture. A freshly
            // built intent has no package, so the package of the activity it resolves to is
            // checked, and a match is stored in the application object. The fixed locale keeps
            // lower-casing independent of the device language.
            if (Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                if (imageIntent.getPackage() != null) {
                    if (imageIntent.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0)
                        _camaraSamsung = true;
                } else {
                    if (imageIntent.resolveActivity(getPackageManager()) != null) {
                        String colorAppPackageName = imageIntent.resolveActivity(getPackageManager()).getPackageName();
                        if (colorAppPackageName.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0 || colorAppPackageName.toLowerCase(Locale.FRANCE).indexOf("com.sec.android.app.camera") >= 0 )
                            _camaraSamsung = true;
                    }
                }
                if (_camaraSamsung) getApp().set_CamaraSamsung(_camaraSamsung);
            }

            imageIntent.putExtra("return-data", true);
            // The grant flags let the camera app write to, and read, the content URI passed in
            // EXTRA_OUTPUT.
            imageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

            if (scan)
                startActivityForResult(imageIntent, rqCode_FotoScan);
            else
                startActivityForResult(imageIntent, rqCode_Foto);

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityResponderCuestionario.CapturarFoto.",e);
        }
    }

    /**
     * Removes the open dialog's image from Ficheros; only the in-memory list changes here. It then
     * clears the view, resets the tag to 0 with the grey icon, and closes the dialog. Nothing
     * happens unless the dialog state is set and an image is attached.
     */
    private void BorrarImagenRespuesta()
    {
        try {
            if(_diagRespImg==null) return;
            if(_btRespImg==null) return;
            if(_curNumPregImg <=0) return;

            Cuestionarios.InfoRespuesta infoFichero = getApp().dtCuest().new InfoRespuesta();
            if(_btRespImg.getTag()!=null) infoFichero = (Cuestionarios.InfoRespuesta) _btRespImg.getTag();

            if (infoFichero.NumeroFichero <= 0) return;

            //Borrar:
            ObjFichajeFichero fichero = new ObjFichajeFichero();
            fichero.IdFichaje = _idFichaje;
            fichero.NumFichero = infoFichero.NumeroFichero ;
            if (BorrarFichero(fichero)){ //BORRAR
                getApp().myToastShort(R.string.msg_fichero_borrado);

                ImageView imgFl = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
                if(imgFl!=null){
                    //Libera la antigua imagen de memória:
                    if (imgFl.getDrawable() != null) {
                        // The old bitmap is recycled before the view drops it, so its pixel memory
                        // is released at once rather than at some later collection.
                        android.graphics.Bitmap bitmap = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                        if (bitmap != null) bitmap.recycle();
                    }
                    System.gc();
                    imgFl.setImageBitmap(null);
                }

                infoFichero.NumeroFichero = 0;
                // Writing the tag back keeps the button's InfoRespuesta in step, so reopening the
                // dialog starts the camera instead of loading a file.
                _btRespImg.setTag(infoFichero);

                ImageButton imgBtCapturar = (ImageButton) _btRespImg;
                imgBtCapturar.setImageResource(R.drawable.ico_picture_grey);

                _currentBmp = null;
                _pathBmp = "";
                if(_diagRespImg!=null) {
                    _diagRespImg.cancel();
                }
                _btRespImg = null;
                _curNumPregImg = 0;
            } else {
                getApp().myToastShort(R.string.msg_fichero_no_borrado);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityResponderCuestionario.BorrarImagenRespuesta.", ex);
        }
    }

    /**
     * Shows attached file numFichero in the dialog. The view and name field are cleared and Delete
     * disabled first; Delete is enabled again only when a Ficheros entry has that number. Only
     * image entries (TipoFichero 1) with a path load a bitmap, and _pathBmp is then pointed at
     * that path.
     */
    private void CargarImagenRespuesta(int numFichero)
    {
        try {
            if(_diagRespImg==null) return;
            if(_btRespImg==null) return;
            if(_curNumPregImg <=0) return;

            ImageButton imgFlBorrar  = (ImageButton) _diagRespImg.findViewById(R.id.btFlBorrar);
            if(imgFlBorrar!=null) imgFlBorrar.setEnabled(false);

            EditText edtNombreFl = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
            if(edtNombreFl!=null) edtNombreFl.setText("");

            ImageView imgFl = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
            if(imgFl!=null){
                //Libera la antigua imagen de memória:
                if (imgFl.getDrawable() != null) {
                    android.graphics.Bitmap bitmap = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                    if (bitmap != null) bitmap.recycle();
                }
                System.gc();
                imgFl.setImageDrawable(null);
            }
            if (numFichero <= 0) return;

            ObjFichajeFichero rowFichero = null;
            for (ObjFichajeFichero fichero : Ficheros) { //Busca el fichero en la lista:
                if (fichero.NumFichero == numFichero) {
                    rowFichero = fichero;
                    break;
                }
            }

            if (rowFichero==null) return;

            if (imgFlBorrar!=null) imgFlBorrar.setEnabled(true);
            edtNombreFl.setText(rowFichero.NombreFichero);

            if(!rowFichero.RutaFichero.equals("") && rowFichero.TipoFichero==1) { //Con Imagen:

                _pathBmp = rowFichero.RutaFichero;

                Bitmap bitmap = CargarFicheroImagen(rowFichero.RutaFichero);
                if (imgFl!=null) imgFl.setImageBitmap(bitmap);

            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityResponderCuestionario.CargarImagenRespuesta.", e);
        }
    }

    /**
     * Decodes an image file scaled to fit about 1200 px on its longer side, keeping the aspect
     * ratio, and returns it as RGB_565. It returns null for an empty path, a missing file or a
     * failed decode. Exceptions are logged, and whatever bitmap was decoded by then is returned.
     */
    private Bitmap CargarFicheroImagen(String pathFichero) {

        Bitmap bitmap = null;
        try {
                if(pathFichero.equals("")) return null;

                File afile =new File(pathFichero);
                if(!afile.exists()){
                    return null;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, without allocating any pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathFichero, options);

                int reqHeight = 1200, reqWidth = 1200;
                // The target box shrinks along the shorter side. For example, 4000x3000 gives rate
                // 1.333 and reqHeight 1200/1.333 = 900, so the target is 1200x900, while 3000x4000
                // gives rate 0.75 and a 900x1200 target. Images within 1200x1200 keep the full
                // box.
                if(options.outHeight > reqHeight || options.outWidth > reqWidth) {
                    double rate = ((double)options.outWidth) / ((double)options.outHeight);
                    //Mantener la proporción de la imagen:
                    if(options.outWidth >= options.outHeight) {
                        reqHeight = (int) (reqHeight/rate);
                    } else {
                        reqWidth = (int) (reqWidth*rate);
                    }
                }
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(pathFichero, options);
                if(bitmap!=null) {
                    // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, halving memory at
                    // the cost of the alpha channel.
                    bitmap = bitmap.copy(Bitmap.Config.RGB_565, true); //Comprimir tamaño de bytes
                }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityResponderCuestionario.CargarFicheroImagen.",e,true);
        }
        return bitmap;
    }

    /**
     * Picks the subsampling factor as the smaller of the rounded height and width ratios. For
     * example, 4000x3000 against 1200x900 gives round(3.33) = 3 both ways, so 3, and BitmapFactory
     * rounds that down to the power of two 2, decoding at 2000x1500. Images inside the box get 1.
     */
    private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    /**
     * Saves without closing the dialog; this is the path taken by the automatic save after a
     * capture or pick.
     */
    private void GuardarImagenRespuesta(){
        GuardarImagenRespuesta(false);
    }
    /**
     * Turns the dialog's image into a Ficheros entry. It needs the dialog state and an image in
     * the view (unless _flNoImg is set), plus a name when names are mandatory. When the image
     * changed or the entry has no path yet, the bitmap is written to _pathBmp. GuardarFichero then
     * adds or updates the entry and the button's tag and icon are refreshed; the database is
     * written later by GuardarRespuestas.
     */
    private void GuardarImagenRespuesta(boolean cerrar)
    {
        try {
            if(_diagRespImg==null) return;
            if(_btRespImg==null) return;
            if(_curNumPregImg <=0) return;

            ImageView imgFl = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
            if(imgFl==null) return;
            if(imgFl.getDrawable() == null && _flNoImg==false) {
                getApp().myToastShort(R.string.msg_fichero_vacio);
                return;
            }

            Cuestionarios.InfoRespuesta infoFichero = getApp().dtCuest().new InfoRespuesta();
            if(_btRespImg.getTag()!=null) infoFichero = (Cuestionarios.InfoRespuesta) _btRespImg.getTag();

            ObjFichajeFichero fichero = new ObjFichajeFichero();
            //Datos Fijos:
            fichero.IdFichaje = _idFichaje;  //Id Fichaje
            fichero.NumFichero = infoFichero.NumeroFichero; //Número Fichero
            fichero.EsFirma = false; //Es Firma?
            fichero.TipoFichero = 1; //Imagen
            //Ruta fichero (si existe):
            if(infoFichero.NumeroFichero > 0)
                for (ObjFichajeFichero f : Ficheros) { //Busca el fichero en la lista: (por si existe imagen ya antes guardada)
                    if (f.NumFichero == infoFichero.NumeroFichero) {
                        fichero.RutaFichero = f.RutaFichero;
                        fichero.Traspasado = f.Traspasado; //mantener Traspasado
                    }
                }
            //Datos Variables:
            //Nombre Fichero:
            EditText edtNombreFl = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
            // The typed name is stored both as the file name and as its observation.
            if(edtNombreFl!=null) {
                fichero.NombreFichero = edtNombreFl.getText().toString();
                //Observación=Nombre:
                fichero.Observaciones = edtNombreFl.getText().toString();
            }

            //Control: Nom foto obligatori?
            if (_nombreFotoOblig && fichero.NombreFichero.isEmpty()){
                getApp().myToast(R.string.msg_falta_nombre_imagen);
                return;
            }

            // For example, reopening an attached image and only renaming it keeps the old path and
            // writes no new file, while a fresh capture always writes to _pathBmp.
            if(_imgCambiada || fichero.RutaFichero.equals("")){// Imagen Canviada / Avans no existia la imagen...

                if(_flNoImg==true) { //Sin Imagen: Copiar Fichero:
                    if(!_pathFlSel.equals(""))
                        fichero.RutaFichero = _pathFlSel;
                } else { //Generar Imagen:
                    if(!_pathBmp.equals(""))
                        fichero.RutaFichero = _pathBmp;

                    Bitmap bitmap = _currentBmp;
                    if(bitmap==null) { //Obtener del ImageView
                        bitmap = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                    }
                    //Genera el fichero de imagen:
                    if(_app.dtTareas().GenerarFicheroImagen(fichero.RutaFichero,bitmap,_imgRotada,false)){
                        _pathBmp = fichero.RutaFichero;
                    }
                }
            }

            if(GuardarFichero(fichero)){
                getApp().myToast_guardado(R.string.lb_fichero);
            } else
                return;


            // GuardarFichero has filled in the number for a new entry, so the tag now links the
            // button to it; the coloured icon marks the question as having an image.
            infoFichero.NumeroFichero = fichero.NumFichero;
            _btRespImg.setTag(infoFichero);

            ImageButton imgPregImg = (ImageButton) _btRespImg;
            imgPregImg.setImageResource(R.drawable.ico_picture);

            if(cerrar){
                if(_diagRespImg!=null) {
                    _diagRespImg.cancel();
                }
                _btRespImg = null;
                _curNumPregImg = 0;
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityResponderCuestionario.GuardarImagenRespuesta.", ex);
        }
    }

    /**
     * Adds or updates a Ficheros entry and returns true for any non-null argument. A number of
     * zero or less gets the next free number. A positive number updates the matching entry's name,
     * observation, path, type and Traspasado, or is added as a new entry when none matches. Either
     * kind of add takes a same-numbered entry out of FicherosBorrados.
     */
    private boolean GuardarFichero(ObjFichajeFichero fichero)
    {
        if(fichero== null) return false;
        if(Ficheros == null) Ficheros = new ArrayList<ObjFichajeFichero>();
        if(FicherosBorrados == null) FicherosBorrados = new ArrayList<ObjFichajeFichero>();
        if(fichero.NumFichero <=0) { //Nuevo Fichero:
            //Asignar número fichero:
            fichero.NumFichero = SiguienteNumeroFichero();
            //Crear Nuevo:
            Ficheros.add(fichero);
            //Quitar de borrados
            for (ObjFichajeFichero f : FicherosBorrados) {
                // Breaking right after remove avoids the ConcurrentModificationException that the
                // for-each loop would throw on its next step.
                if(f.NumFichero == fichero.NumFichero) {
                    FicherosBorrados.remove(f);
                    break;
                }
            }
            return true;
        } else { // Modificar Existente:
            for (ObjFichajeFichero f : Ficheros) {
                if(f.NumFichero == fichero.NumFichero){
                    f.NombreFichero = fichero.NombreFichero;
                    f.Observaciones = fichero.Observaciones;
                    f.RutaFichero = fichero.RutaFichero;
                    f.TipoFichero = fichero.TipoFichero;
                    f.Traspasado = fichero.Traspasado;
                    return true;
                }
            }
            //No existe previa: Crear Nuevo:
            Ficheros.add(fichero);
            //Quitar de borrados
            for (ObjFichajeFichero f : FicherosBorrados) {
                if(f.NumFichero == fichero.NumFichero) {
                    FicherosBorrados.remove(f);
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Returns one more than the highest positive number in Ficheros, or 1 when the list is null or
     * has none; for example, numbers 2, 5 and 3 give 6 in any order.
     */
    private int SiguienteNumeroFichero()
    {
        if(Ficheros==null) {
            Ficheros = new ArrayList<ObjFichajeFichero>();
            return 1;
        } else {
            int numFichero = 1;
            for (ObjFichajeFichero fichero : Ficheros) {
                if(fichero.NumFichero >= numFichero) numFichero =fichero.NumFichero + 1;
            }
            return numFichero;
        }
    }

    /**
     * Removes the entry with the same number from Ficheros and returns whether one was found. The
     * argument is added to FicherosBorrados unless an entry with that number is already there,
     * even when nothing was removed.
     */
    public  boolean BorrarFichero(ObjFichajeFichero fichero)
    {
        if(fichero== null) return false;
        if(Ficheros == null)
            Ficheros = new ArrayList<ObjFichajeFichero>();

        boolean _borrado = false;
        //Eliminar de la lista:
        for (ObjFichajeFichero f : Ficheros) {
            if(f.NumFichero == fichero.NumFichero) {
                Ficheros.remove(f);
                _borrado = true;
                break;
            }
        }

        //Añadir a lista borrados:
        boolean _yaBorrado = false;
        if(FicherosBorrados== null)
            FicherosBorrados = new ArrayList<ObjFichajeFichero>();
        for (ObjFichajeFichero f : FicherosBorrados) {
            if(f.NumFichero == fichero.NumFichero) {
                _yaBorrado = true;
                break;
            }
        }
        if(!_yaBorrado)  FicherosBorrados.add(fichero);

        return  _borrado;
    }
    ////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Handles the gallery pick and the camera capture for the open image dialog. Both load the
        // new image into the dialog, mark it changed, enable Save and clear the name field. When
        // the parameter is on, they also save the image at once without closing. Other request
        // codes and cancelled results are ignored.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        try  {
            if (requestCode == rqCode_FotoPregSel && resultCode == RESULT_OK && imageReturnedIntent != null) {
                if (imageReturnedIntent.getData() != null && _diagRespImg != null) {

                    Uri path_uri = imageReturnedIntent.getData();
                    // The chosen content URI is turned into a file path, and the image is copied
                    // to a new file in the captures folder and then handled like a camera capture,
                    // so saving it leaves the user's own file as it is.
                    String origen = getApp().getRealPathFromDocumentUri(path_uri);
                    // The copy keeps the extension taken from the last dot of the source path; for
                    // example .../foto.png gives .png.
                    _pathBmp = _app.CopiarACapturas(origen, origen.substring(origen.lastIndexOf(".")));
                    _nombreFichero = "";

                    ImageView imgFl = (ImageView) _diagRespImg.findViewById(R.id.imgFl);
                    Bitmap bitmap = CargarFicheroImagen(_pathBmp);

                    if(imgFl.getDrawable() != null) {
                        //Libera la antigua imagen de memória:
                        android.graphics.Bitmap bmp = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                        if (bmp != null) bmp.recycle();
                    }
                    System.gc();
                    imgFl.setImageBitmap(bitmap);

                    _imgCambiada = true;
                    _imgRotada = false;
                    _flNoImg = false;

                    //Activar botón Guardar:
                    ImageButton imgFlGuardar = (ImageButton) _diagRespImg.findViewById(R.id.btFlGuardar);
                    if(imgFlGuardar!=null) imgFlGuardar.setEnabled(true);
                    EditText edtNombreFl = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
                    if(edtNombreFl!=null){
                        edtNombreFl.setText("");
                        edtNombreFl.setEnabled(true);
                    }
                    //GuardarSinConfirmar?
                    if(_guarFotSinConf) GuardarImagenRespuesta();
                }
            } else if (requestCode == rqCode_Foto && resultCode == RESULT_OK && ((imageReturnedIntent != null) || !_pathBmp.equals(""))) {

                // The camera branch also runs with a null intent when _pathBmp is set, because a
                // camera given EXTRA_OUTPUT writes to that file and may return no data. When the
                // parameter asks for it, the capture is first moved into the app's own capture
                // folder.
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp) && !_pathBmp.equals("")) {
                    //Mover archivo a la carpeta de ficheros protegidos de la app:
                    File sourceFile = new File(_pathBmp);
                    if (sourceFile.exists()) {
                        //Destino:
                        String targetPath = getApp().CarpetaAppCapturas() + _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                        File targetFile = new File(targetPath);

                        if (getApp().MoveFile(sourceFile, targetFile)){
                            _pathBmp = targetPath;
                            _nombreFichero = "";
                        }
                    }

                }

                if(!_pathBmp.equals("")) { //Redimensionar si procede:
                    // ReducirImagen runs on the file before it is decoded for display.
                    _app.ReducirImagen(_pathBmp);
                }

                ImageView imageView = (ImageView) findViewById(R.id.imgFl);
                ImageView imgCuad = (ImageView) findViewById(R.id.imgFl2);

                // Without an open dialog the captured file stays on disk, but nothing is shown or
                // saved.
                if(_diagRespImg!=null && _btRespImg!=null && _curNumPregImg>0) {

                    ImageView imgPreg = (ImageView) _diagRespImg.findViewById(R.id.imgFl);

                    Bitmap bitmap = null;
                    // The file is preferred; the small data bitmap in the intent extras is used
                    // only when no path is known.
                    if (!_pathBmp.equals(""))
                        bitmap = CargarFicheroImagen(_pathBmp);
                    else if(imageReturnedIntent!=null)
                        bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");

                    if(imgPreg.getDrawable() != null) {
                        //Libera la antigua imagen de memória:
                        android.graphics.Bitmap bmp = ((BitmapDrawable) imgPreg.getDrawable()).getBitmap();
                        if (bmp != null) bmp.recycle();
                    }
                    System.gc();
                    imgPreg.setImageBitmap(bitmap);

                    _imgCambiada = true;
                    _imgRotada = false;
                    _flNoImg = false;

                    //Activar botón Guardar:
                    ImageButton imgFlGuardar = (ImageButton) _diagRespImg.findViewById(R.id.btFlGuardar);
                    if(imgFlGuardar!=null) imgFlGuardar.setEnabled(true);
                    EditText edtNombreFl = (EditText) _diagRespImg.findViewById(R.id.txtFlNomb);
                    if(edtNombreFl!=null){
                        edtNombreFl.setText("");
                        edtNombreFl.setEnabled(true);
                    }
                    //GuardarSinConfirmar?
                    if(_guarFotSinConf) GuardarImagenRespuesta();
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityResponderCuestionario.onActivityResult.", ex);
        }
    }

    /**
     * Hides the soft keyboard for this activity.
     */
    private void ocultarTeclado() {
        ocultarTeclado(this);
    }
    /**
     * The focused view supplies the window token, and a bare View stands in when nothing has
     * focus; focus is cleared afterwards.
     */
    private void ocultarTeclado(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) view = new View(activity);

            imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);
            view.clearFocus();
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityResponderCuestionario.ocultarTeclado.",ex);
        }
    }

}
