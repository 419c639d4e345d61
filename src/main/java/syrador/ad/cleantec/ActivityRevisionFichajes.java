/*
 * An Android screen for reviewing one day's fichajes from PartesTrabajo_Servicios_Historico. The
 * user picks a date and optional zona, area and turno, the matching rows load into a
 * TableFixHeaders grid, and a double tap opens a dialog to edit entry and exit times, entry and
 * exit sitios and the configured questionnaire answers. Every edit is kept in _objRev, an
 * ObjRevFichajes that also holds the filter and is laid over each grid reload. Aceptar writes
 * those pending edits to the PDA revision tables and the history table, transmits them when a
 * connection exists, and finishes. _objRev is serialized to a private file on pause so an
 * interrupted review comes back on the next start; every exit path deletes that file through
 * QuitarLastActivity.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjRevFichajes;
import syrador.ad.cleantec.Objetos.ObjRevFichajes_Fichaje;
import syrador.ad.cleantec.Objetos.ObjRevFichajes_Respuesta;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityRevisionFichajes extends BaseActivity {

    /**
     * Set by GuardarFichaje and ActualizarHoras once an edit is recorded in _objRev. While it is
     * true, Aceptar saves instead of just closing, Cancelar asks before leaving, and the date
     * button asks before reopening the filter, because accepting a new filter replaces _objRev.
     */
    private boolean _con_cambios = false;
    /**
     * Created by the first AplicarFiltros call that reaches the grid and reused after that through
     * ActualizarDatos. Handlers that read the selection or the grid data check it for null first,
     * because the grid stays empty until a filter has been applied.
     */
    private MyAdapterTable _adpt = null;
    /**
     * -1 marks that the Term_GridSize parameter has not been read yet; AplicarFiltros reads it
     * once and keeps the value for later reloads.
     */
    private int _GridSize = -1;
    private EditText _txtFiltro = null;
    private ImageButton _btAceptar = null;
    private ImageButton _btCancelar = null;
    /**
     * Each dialog handle is set to null when its dialog closes. The ComprobarZona/Area/Turno
     * helpers, MostrarFecha and the sitio helpers return early while their dialog handle is null,
     * and DialogoFichaje and DialogoHoras refuse to open a second instance while theirs is set.
     */
    private Dialog _diagFiltro = null;
    private Dialog _diagFichaje = null;
    private Dialog _diagHoras = null;

    //Codigos Intents
    private static final int rqCode_LZon = 1002;
    /**
     * The request codes only need to be distinct from each other, because onActivityResult routes
     * each ActivityLTabla result by comparing against them.
     */
    private static final int rqCode_LArea = 1004;
    private static final int rqCode_LTurno = 1003;
    private static final int rqCode_LSitEntd = 2001;
    private static final int rqCode_LSitSald = 2002;
    /**
     * The only id MostrarDialogo acts on; any other id opens nothing.
     */
    private static final int FECHA_DIALOG_ID = 0;
    /**
     * Holds the FechaVacia date until a date is chosen or restored. onCreate opens the filter
     * dialog while it still equals that date, and DialogoFiltro replaces it with yesterday. Its
     * day, formatted as yyyy-MM-dd followed by " 00:00:00", is what the grid query compares with
     * P.Fecha and what GuardarRevision stores as Fecha.
     */
    private Date _Fecha = new FechaVacia().getDate();
    private String _codigoZona = "";
    private String _codigoArea = "";
    private int _codigoTurno = 0;
    /**
     * Snapshot taken at the start of DialogoFiltro so that its Cancelar button can put the filter
     * back. This is needed because the zona, area and turno lists and the delete buttons write the
     * live fields directly while the dialog is open.
     */
    private Date _prev_Fecha = new FechaVacia().getDate();
    private String _prev_codigoZona = "";
    private String _prev_codigoArea = "";
    private int _prev_codigoTurno = 0;

    /**
     * Singular and plural sitio labels read from parameters. When empty, the buttons fall back to
     * "Sitio Entrada" and "Sitio Salida" text and the list title falls back to "Sitios".
     */
    private String _etqSitio = "";
    private String _etqSitios = "";
    /**
     * Parsed in onCreate from CompFichajes_ColsCuestionario. When it is 0 or _numsPregs is empty,
     * the answer columns, the Horas button and all questionnaire handling are switched off.
     * _listPregs holds the same numbers joined by ", " for use inside SQL IN clauses.
     */
    private int _codCuestionario = 0;
    private List<Integer> _numsPregs = new ArrayList<>();
    private String _listPregs = "";
    /**
     * rowguid of the row opened by AbrirRegistro. DialogoFichaje and GuardarFichaje both look up
     * the history row by this value.
     */
    private String _rowIdFichaje = "";
    /**
     * Bases for the runtime view ids of the question rows: each label gets _prefixLb plus its
     * NumeroPregunta and each answer field gets _prefixEd plus its NumeroPregunta. This lets the
     * answer fields be found again with findViewById; for example, question 5 gets the answer id
     * 3003005.
     */
    private int _prefixLb = 2_002_000;
    private int _prefixEd = 3_003_000;

    //Objetos de Paso
    private ObjRevFichajes _objRev = new ObjRevFichajes();

    /**
     * Set by QuitarLastActivity when the screen is being left. It stops onResume from registering
     * last_activity again and stops GuardarPersistente from rewriting the file that was just
     * deleted.
     */
    private boolean _cerrarAct = false;
    /**
     * True when onCreate received a saved Bundle. In that case RecuperarPersistente skips its
     * normal load, and the file is reloaded only by onRestoreInstanceState, which passes forzar.
     */
    private boolean _InstanceState = false;

    // Respuesta al dialogo de confirmar la salida
    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
        // Used for both the Yes and the No button of the exit dialog on API levels below 28. Only
        // the positive button leaves, clearing the saved state and returning RESULT_CANCELED;
        // pending edits are dropped unsaved.
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_POSITIVE) {

                // QuitarLastActivity must run before finishing, so that the pause that follows
                // finds _cerrarAct set and does not write the state file again.
                QuitarLastActivity();
                setResult(RESULT_CANCELED);

                // finishAndRemoveTask exists from API 21 on; older versions can only finish the
                // activity.
                if (Build.VERSION.SDK_INT >= 21) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }

                System.gc();
            }
        }
    };

    // Respuesta al dialogo de descartar los cambios
    DialogInterface.OnClickListener resultDescartar = new DialogInterface.OnClickListener() {
        // A positive answer only reopens the filter dialog. The pending edits are actually dropped
        // only if that dialog is then accepted, because AplicarFiltros(true) replaces _objRev.
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_POSITIVE) {
                DialogoFiltro();
            }
        }
    };

    // CARGA
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Builds the screen, wires the buttons, parses the questionnaire parameter and restores
        // any saved review. Any exception is logged, and the activity stays as far as setup got.
        try {
            super.onCreate(savedInstanceState);

            // The rotation lock applies only on devices that are neither EsTabletHuellas nor
            // EsTabletZk, and only when Term_RotarPantalla is off. The same parameter decides in
            // onSaveInstanceState and onRestoreInstanceState whether state is written and reloaded
            // there.
            if ((!_app.EsTabletHuellas()) && (!_app.EsTabletZk())) {
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                    //Esto hace que la pantalla no tenga que rotar
                    //Forzada la orientacion vertical
                    setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
            }

            // Recorded before anything else reads state, so that RecuperarPersistente can tell a
            // Bundle restore from a fresh start.
            if (savedInstanceState != null) { _InstanceState = true; }

            // Esto hace que no se vea la parte superior de la pantalla (LA BARRA)
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requestWindowFeature must come before setContentView, because Android rejects window
            // feature requests once the content is set.
            this.setContentView(R.layout.activity_revision_fichajes);

            _txtFiltro = (EditText) findViewById(R.id.txtFiltro);
            _btAceptar = (ImageButton) findViewById(R.id.btAceptar);
            _btCancelar = (ImageButton) findViewById(R.id.btCancelar);

            //Setear Eventos
            if (_txtFiltro != null) {

                // Each text change filters the grid rows through the adapter. Before the first
                // filter is applied there is no adapter, and the typed text is ignored.
                _txtFiltro.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (_adpt != null) {
                            _adpt.FiltrarDataTable(_txtFiltro.getText().toString());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                });
            }

            if (_btCancelar != null) {

                // On EsTabletHuellas devices both bottom buttons are made twice as tall through
                // ModifyHeight; heights that are not fixed are left alone.
                if (_app.EsTabletHuellas()) { ModifyHeight(_btCancelar, 2.0); }

                _btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without pending edits Cancelar leaves at once with RESULT_CANCELED; with
                        // pending edits it asks first.
                        if (_con_cambios) {

                            // Mensaje para confirmar salir
                            ConfirmarCancelar();

                        } else {

                            QuitarLastActivity();
                            setResult(RESULT_CANCELED);

                            if (Build.VERSION.SDK_INT >= 21) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }

                            System.gc();
                        }

                    }
                });
            }


            if (_btAceptar != null) {

                if (_app.EsTabletHuellas()) { ModifyHeight(_btAceptar, 2.0); }

                _btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With pending edits Aceptar saves, and GuardarRevision finishes with
                        // RESULT_OK itself. Without them, Aceptar leaves with RESULT_OK directly.
                        if (_con_cambios) {

                            // Guardar
                            GuardarRevision();

                        } else {

                            // Salir
                            QuitarLastActivity();
                            setResult(RESULT_OK);

                            if (Build.VERSION.SDK_INT >= 21) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }

                            System.gc();
                        }

                    }
                });
            }

            // Cuestionario
            String sParam = getApp().dbFunc().ValorParametro(SqlKeys.CompFichajes_ColsCuestionario).trim();

            // The parameter is expected as "cuestionario:num,num,...". The colon must follow at
            // least one character, and the part before it must pass isNumeric. Each number after
            // it that passes isNumeric is kept once, in first-seen order. For example, "12:4,7,4"
            // gives _codCuestionario 12, _numsPregs [4, 7] and _listPregs "4, 7". Any other shape
            // leaves the questionnaire switched off.
            if (sParam.indexOf(":") > 0) {

                int ixSeparador = sParam.indexOf(":");
                String sCodCuest = sParam.substring(0, ixSeparador);

                if (getApp().isNumeric(sCodCuest)) {

                    _codCuestionario = Integer.valueOf(sCodCuest);

                    String sListNums = sParam.substring(sParam.indexOf(":")+1).trim();

                    if (!sListNums.equals("")) {

                        for (String sNum : sListNums.split(",")) {

                            if (getApp().isNumeric(sNum)) {

                                Integer iNum = Integer.valueOf(sNum);
                                if (!_numsPregs.contains(iNum)) {

                                    _numsPregs.add(iNum);
                                    if (!_listPregs.equals("")) { _listPregs = _listPregs + ", "; }
                                    _listPregs = _listPregs + iNum;
                                }
                            }
                        }
                    }
                }
            }

            // Horas
            Button btHoras = (Button) findViewById(R.id.btVerHoras);
            if (btHoras != null) {

                // The Horas dialog only edits questionnaire answers, so its button is hidden when
                // no question numbers were configured.
                if (_numsPregs.size() <= 0) {

                    btHoras.setVisibility(View.GONE);

                } else {

                    btHoras.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DialogoHoras();
                        }
                    });
                }
            }

            // Fecha
            Button btFecha = (Button) findViewById(R.id.btFecha);
            if (btFecha != null) {

                btFecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Accepting the filter dialog replaces _objRev, so with pending edits the
                        // user is first asked whether to discard them.
                        if (_con_cambios) {

                            ConfirmarDescartar();

                        } else { DialogoFiltro(); }

                    }
                });
            }

            // Both labels are read once here and used by ComprobarSitioEntrada,
            // ComprobarSitioSalida and MostrarLSitios.
            _etqSitio = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Sitio);
            _etqSitios = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Sitio_Plural);

            // Carga Saved Instance
            RecuperarPersistente();

            // The restore runs first so that a recovered review can supply _Fecha. The filter
            // dialog opens on start only when nothing has set a date.
            if (_Fecha.equals(new FechaVacia().getDate())) {
                DialogoFiltro();
            }

        } catch (Exception e) {
            if (getApp() != null) { getApp().Log().LogError("Error ActivityRevisionFichajes.onCreate.", e); }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Counterpart of the skip in RecuperarPersistente when a Bundle exists. The file is
        // reloaded here only when rotation is allowed, which is also the only case in which
        // onSaveInstanceState writes it.
        super.onRestoreInstanceState(savedInstanceState);

        try {

            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                this.RecuperarPersistente(true);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.onRestoreInstanceState.", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {

            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                this.GuardarPersistente();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.onSaveInstanceState.", e);
        }
    }

    @Override
    protected void onPause() {
        // Saves _objRev on every pause, not only on rotation, so the review also survives the
        // process being stopped. Once QuitarLastActivity has run, GuardarPersistente skips the
        // save.
        super.onPause();

        try {

            this.GuardarPersistente();

        } catch (Exception e) {
            if (_app != null) { _app.Log().LogError("Error ActivityRevisionFichajes.onPause.", e); }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the double-tap listener from the adapter. Failures are ignored because the
        // screen is going away.
        super.onDestroy();

        try {
            if (_adpt != null && _gridDoubleTap != null) {
                _adpt.Remove_DoubleTapListener(_gridDoubleTap);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onResume() {
        // Records this class name under last_activity in the default preferences, unless the
        // screen is already closing. QuitarLastActivity writes an empty string there instead.
        super.onResume();

        try {

            // Guardar como Ultima Actividad
            if (!this._cerrarAct) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("last_activity", this.getClass().getSimpleName()).apply();
                editor.commit();

            }

        } catch (Exception e) {
            if (getApp() != null) { getApp().Log().LogError("Error ActivityRevisionFichajes.onResume.", e); }
        }
    }

    // UTILIDADES
    private void QuitarLastActivity() {

        // Called on every exit path before finishing. It marks the activity as closing, clears
        // last_activity and deletes the serialized review, so the next start begins without a
        // restored filter or edits.
        try {

            _cerrarAct = true;

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("last_activity", "").apply();
            editor.commit();

            File file = getApplicationContext().getFileStreamPath("objRevisionFichajes.ser");

            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.QuitarLastActivity.", e);
        }
    }

    private void ConfirmarCancelar() {

        // From API 28 on, the app's CustAlertDialog is used with a single accept listener. Earlier
        // versions use a standard AlertDialog whose Yes and No buttons both go to resultCancelar,
        // which acts only on the positive button. In both cases an accepted exit leaves without
        // saving.
        try {
            if (Build.VERSION.SDK_INT >= 28) {

                CustAlertDialog dialog = new CustAlertDialog(ActivityRevisionFichajes.this);
                dialog.SetMensaje(getResources().getString(R.string.msg_pregunta_cancelar_salir));
                dialog.setCancelable(true);
                dialog.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);

                        if (Build.VERSION.SDK_INT >= 21) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }

                        System.gc();
                    }
                });
                dialog.show();

            } else {

                new AlertDialog.Builder(ActivityRevisionFichajes.this)
                        .setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir))
                        .setPositiveButton("Yes", resultCancelar)
                        .setNegativeButton("No", resultCancelar)
                        .show();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ConfirmarCancelar.", e);
        }

    }

    private void ConfirmarDescartar() {

        // Uses the same API 28 split as ConfirmarCancelar. Accepting opens the filter dialog, and
        // resultDescartar ignores the negative button.
        try {
            if (Build.VERSION.SDK_INT >= 28) {

                CustAlertDialog dialog = new CustAlertDialog(ActivityRevisionFichajes.this);
                dialog.SetMensaje("¿Desea descartar los cambios?");
                dialog.setCancelable(true);
                dialog.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogoFiltro();
                    }
                });
                dialog.show();

            } else {

                new AlertDialog.Builder(ActivityRevisionFichajes.this)
                        .setMessage("¿Desea descartar los cambios?")
                        .setPositiveButton("Yes", resultDescartar)
                        .setNegativeButton("No", resultDescartar)
                        .show();

            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ConfirmarDescartar.", e);
        }

    }

    private void GuardarRevision() {

        // Writes every fichaje and respuesta held in _objRev as an upsert: a SELECT on the key
        // decides between INSERT and UPDATE, and both set Traspasado to 0. Fichaje changes are
        // also copied into PartesTrabajo_Servicios_Historico, so a later grid load reads the new
        // times and sitios. Transmission and finishing come only after all writes. An exception
        // anywhere shows the failure toast and keeps the screen open with _objRev unchanged.
        try {

            // Both formats are fixed to Locale.FRANCE, so the text does not depend on the device
            // locale. dfSQL produces the full timestamps stored in HoraEntrada and HoraSalida;
            // dfDia produces the day that is stored with " 00:00:00" as Fecha.
            SimpleDateFormat dfSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            SimpleDateFormat dfDia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

            // Guardamos los cambios en el Historial DEL SERVICIO
            for (ObjRevFichajes_Fichaje objFich : _objRev.Fichajes) {

                // Comprobar que existe en la PDA
                String sSQL = " SELECT NumeroLinea FROM PDA_Revision_Fichajes ";
                sSQL = sSQL + " WHERE PSerie = '" + objFich.PSerie + "' ";
                sSQL = sSQL + " \tAND PNumero = " + String.valueOf(objFich.PNumero) + " ";
                sSQL = sSQL + " \tAND NumeroLinea = " + String.valueOf(objFich.NumeroLinea) + " ";

                // A null scalar means the PDA table has no row yet with this PSerie, PNumero and
                // NumeroLinea.
                Integer iNum = getApp().dbHelp().ExecuteScalar_Int(sSQL);

                if (iNum == null) {
                    // No existe - > Insertar

                    sSQL = " INSERT INTO PDA_Revision_Fichajes ( ";
                    sSQL = sSQL + " PSerie, PNumero, NumeroLinea, Fecha, CodigoEmpleado, ";
                    sSQL = sSQL + " CodigoSitio, CodigoSitio_Salida, TipoServicio, TipoServicio_Salida, ";
                    sSQL = sSQL + " HoraEntrada, HoraSalida, rowguid, Traspasado  ";
                    sSQL = sSQL + " ) VALUES ( ";
                    sSQL = sSQL + " '" + objFich.PSerie + "', ";
                    sSQL = sSQL + " " + String.valueOf(objFich.PNumero) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objFich.NumeroLinea) + ", ";
                    // Fecha is the reviewed day from the filter, at midnight. This is the same
                    // literal format AplicarFiltros uses to match P.Fecha.
                    sSQL = sSQL + " '" + dfDia.format(_Fecha) + " 00:00:00', ";
                    sSQL = sSQL + " " + String.valueOf(objFich.CodigoEmpleado) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objFich.CodigoSitio) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objFich.CodigoSitio_Salida) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objFich.TipoServicio) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objFich.TipoServicio_Salida) + ", ";
                    sSQL = sSQL + " '" + dfSQL.format(objFich.HoraEntrada) + "', ";
                    sSQL = sSQL + " '" + dfSQL.format(objFich.HoraSalida) + "', ";
                    sSQL = sSQL + " '" + objFich.rowguid + "', ";
                    sSQL = sSQL + " 0 ) ";

                    getApp().dbHelp().ExecuteNonQuery(sSQL);

                } else {
                    // Ya existe -> Actualizar

                    sSQL = " UPDATE PDA_Revision_Fichajes SET ";
                    // The update rewrites only the times and sitios and resets Traspasado. Fecha,
                    // CodigoEmpleado, TipoServicio and TipoServicio_Salida keep whatever the first
                    // insert stored.
                    sSQL = sSQL + " \tHoraEntrada = '" + dfSQL.format(objFich.HoraEntrada) + "', ";
                    sSQL = sSQL + " \tHoraSalida = '" + dfSQL.format(objFich.HoraSalida) + "', ";
                    sSQL = sSQL + " \tCodigoSitio = " + String.valueOf(objFich.CodigoSitio) + ", ";
                    sSQL = sSQL + " \tCodigoSitio_Salida = " + String.valueOf(objFich.CodigoSitio_Salida) + ", ";
                    sSQL = sSQL + "\tTraspasado = 0 ";
                    sSQL = sSQL + " WHERE PSerie = '" + objFich.PSerie + "' ";
                    sSQL = sSQL + " \tAND PNumero = " + String.valueOf(objFich.PNumero) + " ";
                    sSQL = sSQL + " \tAND NumeroLinea = " + String.valueOf(objFich.NumeroLinea) + " ";

                    getApp().dbHelp().ExecuteNonQuery(sSQL);
                }

                // Actualizar PartesTrabajo_Servicios_Historico
                sSQL = " UPDATE PartesTrabajo_Servicios_Historico SET ";
                // The history row is updated in place as well, keyed by Serie, Numero and
                // NumeroLinea; these hold the same values the fichaje carries as PSerie, PNumero
                // and NumeroLinea.
                sSQL = sSQL + " \tHoraEntrada = '" + dfSQL.format(objFich.HoraEntrada) + "', ";
                sSQL = sSQL + " \tHoraSalida = '" + dfSQL.format(objFich.HoraSalida) + "', ";
                sSQL = sSQL + " \tCodigoSitio = " + String.valueOf(objFich.CodigoSitio) + ", ";
                sSQL = sSQL + " \tCodigoSitio_Salida = " + String.valueOf(objFich.CodigoSitio_Salida) + " ";
                sSQL = sSQL + " WHERE Serie = '" + objFich.PSerie + "' ";
                sSQL = sSQL + " \tAND Numero = " + String.valueOf(objFich.PNumero) + " ";
                sSQL = sSQL + " \tAND NumeroLinea = " + String.valueOf(objFich.NumeroLinea) + " ";

                getApp().dbHelp().ExecuteNonQuery(sSQL);
            }

            // Guardamos la Respuestas del Cuestionario
            for (ObjRevFichajes_Respuesta objResp : _objRev.Respuestas) {

                // Comprobar que existe en la PDA
                String sSQL = " SELECT NumeroLinea FROM PDA_Revision_Fichajes_Respuestas ";
                sSQL = sSQL + " WHERE PSerie = '" + objResp.PSerie + "' ";
                sSQL = sSQL + " \tAND PNumero = " + String.valueOf(objResp.PNumero) + " ";
                sSQL = sSQL + " \tAND NumeroLinea = " + String.valueOf(objResp.NumeroLinea) + " ";
                sSQL = sSQL + " \tAND NumeroPregunta = " + String.valueOf(objResp.NumeroPregunta) + " ";

                // Answers are keyed one level deeper, by NumeroPregunta as well, so each question
                // of a fichaje gets its own row.
                Integer iNum = getApp().dbHelp().ExecuteScalar_Int(sSQL);

                if (iNum == null) {
                    // No existe - > Insertar

                    sSQL = " INSERT INTO PDA_Revision_Fichajes_Respuestas ( ";
                    sSQL = sSQL + " PSerie, PNumero, NumeroLinea, NumeroPregunta, Fecha, ";
                    sSQL = sSQL + " EsSalida, Serie, Numero, NumeroServicio, ";
                    sSQL = sSQL + " CodigoCuestionario, Respuesta, RespuestaMemo, TipoServicio, CodigoEmpleado, ";
                    sSQL = sSQL + " rowguid, RowidServicio, Traspasado ";
                    sSQL = sSQL + " ) VALUES ( ";
                    sSQL = sSQL + " '" + objResp.PSerie + "', ";
                    sSQL = sSQL + " " + String.valueOf(objResp.PNumero) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objResp.NumeroLinea) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objResp.NumeroPregunta) + ", ";
                    sSQL = sSQL + " '" + dfDia.format(_Fecha) + " 00:00:00', ";
                    sSQL = sSQL + " " + String.valueOf(objResp.EsSalida) + ", ";
                    sSQL = sSQL + " '" + objResp.Serie + "', ";
                    sSQL = sSQL + " " + String.valueOf(objResp.Numero) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objResp.NumeroServicio) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objResp.CodigoCuestionario) + ", ";
                    // Single quotes in the free-text answers are doubled so the SQL literal is not
                    // ended early; for example, d'or is written as d''or. The same is done in the
                    // UPDATE below.
                    sSQL = sSQL + " '" + objResp.Respuesta.replace("'", "''") + "', ";
                    sSQL = sSQL + " '" + objResp.RespuestaMemo.replace("'", "''") + "', ";
                    sSQL = sSQL + " " + String.valueOf(objResp.TipoServicio) + ", ";
                    sSQL = sSQL + " " + String.valueOf(objResp.CodigoEmpleado) + ", ";
                    sSQL = sSQL + " '" + objResp.rowguid + "', ";
                    sSQL = sSQL + " '" + objResp.RowidServicio + "', ";
                    sSQL = sSQL + " 0 ) ";

                    getApp().dbHelp().ExecuteNonQuery(sSQL);

                } else {
                    // Ya existe -> Actualizar

                    sSQL = " UPDATE PDA_Revision_Fichajes_Respuestas SET ";
                    sSQL = sSQL + " \tRespuesta = '" + objResp.Respuesta.replace("'", "''") + "', ";
                    sSQL = sSQL + " \tRespuestaMemo = '" + objResp.RespuestaMemo.replace("'", "''") + "', ";
                    sSQL = sSQL + " \tTraspasado = 0 ";
                    sSQL = sSQL + " WHERE PSerie = '" + objResp.PSerie + "' ";
                    sSQL = sSQL + " \tAND PNumero = " + String.valueOf(objResp.PNumero) + " ";
                    sSQL = sSQL + " \tAND NumeroLinea = " + String.valueOf(objResp.NumeroLinea) + " ";
                    sSQL = sSQL + " \tAND NumeroPregunta = " + String.valueOf(objResp.NumeroPregunta) + " ";

                    getApp().dbHelp().ExecuteNonQuery(sSQL);

                }

            }

            //Si hay conexión
            if (getApp().CheckInternet()) {

                //Transmitir Fichajes
                for (ObjRevFichajes_Fichaje objFich : _objRev.Fichajes) {

                    // Transmission runs only when CheckInternet is true and uses the same keys as
                    // the rows just written. Without a connection, the rows stay with Traspasado 0
                    // as written above.
                    getApp().envWs().Transmitir_RevFichaje(objFich.PSerie, objFich.PNumero, objFich.NumeroLinea, false);
                }

                //Transmitir RespuestasCuestionarios relacionadas
                for (ObjRevFichajes_Respuesta objResp : _objRev.Respuestas) {

                    getApp().envWs().Transmitir_RevFichajeRespuesta(objResp.PSerie, objResp.PNumero, objResp.NumeroLinea, objResp.NumeroPregunta, false);
                }
            }

            //Mensaje Guardado con Exito
            getApp().myToast_guardado(R.string.lb_revisar_fichajes);

            //Salir con RESULT_OK
            QuitarLastActivity();
            // By this point QuitarLastActivity has removed the serialized review, so a later start
            // does not restore edits that are already in the database.
            setResult(RESULT_OK);

            if (Build.VERSION.SDK_INT >= 21) {
                finishAndRemoveTask();
            } else {
                finish();
            }

            System.gc();

        } catch (Exception e) {

            //Mensaje Error al Guardar
            getApp().myToast_guardado(R.string.lb_revisar_fichajes, false);

            getApp().Log().LogError("Error ActivityRevisionFichajes.GuardarRevision.", e);
        }
    }

    /**
     * Scales a button's layout height by multiplo. It skips null buttons, multipliers of 0 or less
     * or exactly 1, and non-positive heights such as the WRAP_CONTENT and MATCH_PARENT constants,
     * which cannot be scaled. For example, a height of 60 px with 2.0 becomes 120 px.
     */
    private void ModifyHeight(ImageButton bt, Double multiplo) {

        try {
            if (bt == null) { return; }
            if (multiplo <= 0) { return; }
            if (multiplo == 1) { return; }

            ViewGroup.LayoutParams layoutParams = bt.getLayoutParams();

            int iHeight = layoutParams.height;
            if (iHeight <= 0) { return; }

            iHeight = (int) (((double) iHeight) * multiplo);
            if (iHeight <= 0) { return; }

            layoutParams.height = iHeight;
            bt.setLayoutParams(layoutParams);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ModifyHeight.", e);
        }
    }

    // FILTRO
    private void DialogoFiltro() {

        // Builds and shows the filter dialog. Only its Aceptar button calls AplicarFiltros, which
        // starts a fresh _objRev and reloads the grid. Cancelar restores the _prev snapshot taken
        // just below.
        try {
            
            // The snapshot is taken before the yesterday default is set further down, so
            // cancelling the very first dialog puts back the FechaVacia date and the grid stays
            // unloaded.
            _prev_Fecha = _Fecha;
            _prev_codigoArea = _codigoArea;
            _prev_codigoZona = _codigoZona;
            _prev_codigoTurno = _codigoTurno;

            _diagFiltro = new Dialog(ActivityRevisionFichajes.this);

            // Tamaño del Diálogo (96%)
            Rect displayRectangle = new Rect();
            // The activity window's visible display frame sizes the dialog: its content gets a
            // minimum width of 96% of that frame.
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.dialog_filtro_fichajes, null);

            // Tamaño del Dialogo
            view.setMinimumWidth((int) ((displayRectangle.width() * 0.96f)));

            _diagFiltro.setContentView(view);
            _diagFiltro.setTitle(getString(R.string.lb_filtrar_fichajes));
            _diagFiltro.getWindow().setGravity(Gravity.CENTER);

            // Si la Fecha no esta asignada poner la de AYER
            if (_Fecha.equals(new FechaVacia().getDate())) { _Fecha = getApp().Ayer(); }

            // Eventos del Filtro
            ImageButton btCancel = (ImageButton) _diagFiltro.findViewById(R.id.btCancelar);
            if (btCancel != null) {

                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Undoes every change made while the dialog was open, including values
                        // picked from the lists or cleared with the delete buttons.
                        _Fecha = _prev_Fecha;
                        _codigoArea = _prev_codigoArea;
                        _codigoZona = _prev_codigoZona;
                        _codigoTurno = _prev_codigoTurno;

                        if (_diagFiltro != null) {
                            _diagFiltro.cancel();
                            _diagFiltro = null;
                        }
                    }
                });
            }

            ImageButton btAceptar = (ImageButton) _diagFiltro.findViewById(R.id.btAceptar);
            if (btAceptar != null) {

                btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Applies the live filter fields and reloads the grid, discarding any
                        // pending edits in _objRev; only then is the dialog closed.
                        AplicarFiltros();

                        if (_diagFiltro != null) {
                            _diagFiltro.cancel();
                            _diagFiltro = null;
                        }
                    }
                });
            }


            Button btFecha = (Button) _diagFiltro.findViewById(R.id.btFecha);
            if (btFecha != null) {

                //Set Fecha
                MostrarFecha();

                //Abrir Calendario
                btFecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a DatePickerDialog; its listener writes _Fecha and refreshes this
                        // button's text.
                        MostrarDialogo(FECHA_DIALOG_ID);
                    }
                });
            }


            Button btZona = (Button) _diagFiltro.findViewById(R.id.btZona);
            if (btZona != null) {

                //Set Zona
                ComprobarZona();

                //Abrir Listado Zonas
                btZona.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list opens as a separate activity, and its choice comes back through
                        // onActivityResult under rqCode_LZon.
                        MostrarLZonas();
                    }
                });
            }


            Button btArea = (Button) _diagFiltro.findViewById(R.id.btArea);
            if (btArea != null) {

                //Set Area
                ComprobarArea();

                //Abrir Listado Areas
                btArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MostrarLAreas();
                    }
                });
            }


            Button btTurno = (Button) _diagFiltro.findViewById(R.id.btTurno);
            if (btTurno != null) {

                //Set Turno
                ComprobarTurno();

                //Abrir Listado Turnos
                btTurno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MostrarLTurnos();
                    }
                });
            }

            ImageButton btDelFecha = (ImageButton) _diagFiltro.findViewById(R.id.btDelFecha);
            if (btDelFecha != null) {

                //Eliminar la Fecha (Fecha de AYER)
                btDelFecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete button does not clear the date. It resets it to yesterday, so
                        // an applied filter always has a day.
                        _Fecha = getApp().Ayer();
                        MostrarFecha();
                    }
                });
            }

            ImageButton btDelZona = (ImageButton) _diagFiltro.findViewById(R.id.btDelZona);
            if (btDelZona != null) {

                //Eliminar la Zona seleccionado
                btDelZona.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty string for zona and area, and 0 for turno, mean "no filter" in
                        // AplicarFiltros.
                        _codigoZona = "";
                        ComprobarZona();

                    }
                });
            }

            ImageButton btDelArea = (ImageButton) _diagFiltro.findViewById(R.id.btDelArea);
            if (btDelArea != null) {

                //Eliminar la Area seleccionado
                btDelArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _codigoArea = "";
                        ComprobarArea();
                    }
                });
            }

            ImageButton btDelTurno = (ImageButton) _diagFiltro.findViewById(R.id.btDelTurno);
            if (btDelTurno != null) {

                //Eliminar el Turno seleccionado
                btDelTurno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _codigoTurno = 0;
                        ComprobarTurno();
                    }
                });
            }

            // Mostrar el Dialogo
            _diagFiltro.show();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.DialogoFiltro.", e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes ActivityLTabla results by request code and reads the chosen value from the
        // "value" extra. Zona and area codes are kept as strings. Turno and sitio codes are
        // applied only when isNumeric accepts them, and are parsed to int. Each branch then
        // refreshes its button; the helpers do nothing once their dialog has been closed, so a
        // late result only changes the field.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            
            if (requestCode == rqCode_LZon) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        if (data.getStringExtra("value") != null) {
                            _codigoZona = data.getStringExtra("value");
                            ComprobarZona();
                        }
                    }
                }

            } else if (requestCode == rqCode_LArea) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        if (data.getStringExtra("value") != null) {
                            _codigoArea = data.getStringExtra("value");
                            ComprobarArea();
                        }
                    }
                }

            } else if (requestCode == rqCode_LTurno) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        if (data.getStringExtra("value") != null) {

                            if (getApp().isNumeric(data.getStringExtra("value"))) {
                                _codigoTurno = Integer.parseInt(data.getStringExtra("value"));
                                ComprobarTurno();
                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_LSitEntd) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        if (data.getStringExtra("value") != null) {

                            if (getApp().isNumeric(data.getStringExtra("value"))) {
                                // ComprobarSitioEntrada stores the code as the button tag, and
                                // GuardarFichaje later compares that tag with the history row to
                                // detect a change.
                                ComprobarSitioEntrada(Integer.parseInt(data.getStringExtra("value")));
                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_LSitSald) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        if (data.getStringExtra("value") != null) {

                            if (getApp().isNumeric(data.getStringExtra("value"))) {
                                ComprobarSitioSalida(Integer.parseInt(data.getStringExtra("value")));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.onActivityResult.", e);
        }
    }

    private void ComprobarZona() {

        // Shows "Zona", or texto_Zona for the current code, on the filter button. It is called
        // when the dialog opens and after each change.
        try {

            if (_diagFiltro == null) { return; }

            Button btZona = (Button) _diagFiltro.findViewById(R.id.btZona);
            if (btZona == null) { return; }

            //Poner Codigo Zona
            btZona.setText("Zona");
            if (!_codigoZona.equals("")) { btZona.setText(getApp().dbFunc().texto_Zona(_codigoZona)); }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ComprobarZona.", e);
        }
    }

    private void ComprobarArea() {

        // Same as ComprobarZona for the area button.
        try {

            if (_diagFiltro == null) { return; }

            Button btArea = (Button) _diagFiltro.findViewById(R.id.btArea);

            if (btArea == null) { return; }

            //Poner Codigo Area
            btArea.setText("Area");
            if (!_codigoArea.equals("")) { btArea.setText(getApp().dbFunc().texto_Area(_codigoArea)); }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ComprobarArea.", e);
        }
    }

    private void ComprobarTurno() {

        // Any turno of 0 or less is shown as the plain lb_turno label.
        try {

            if (_diagFiltro == null) { return; }

            Button btTurno = (Button) _diagFiltro.findViewById(R.id.btTurno);

            if (btTurno == null) { return; }

            //Poner Nombre Turno
            btTurno.setText(getResources().getString(R.string.lb_turno));
            if (_codigoTurno > 0) { btTurno.setText(getApp().dbFunc().texto_Turno(_codigoTurno)); }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ComprobarTurno.", e);
        }
    }

    // Mostrar Dialogos para cada filtro
    private void MostrarDialogo(int id) {

        // Only FECHA_DIALOG_ID is handled. The picker opens on _Fecha, or on today while _Fecha is
        // still the FechaVacia date. Calendar.MONTH is zero-based, which is also what
        // DatePickerDialog expects, so the values pass straight through.
        try {

            final Calendar cal = Calendar.getInstance();

            if (id == FECHA_DIALOG_ID) {

                // Sin fecha asignada se usa la actual
                cal.setTime(_Fecha.equals(new FechaVacia().getDate()) ? cal.getTime() : _Fecha);

                // Lanzar el dialogo con el Calendario en la Fecha seleccionada
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(this, mFechaListener, year, month, day).show();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.MostrarDialogo.", e);
        }
    }

    //Recuperar la FECHA del dialogo al cambiar
    private DatePickerDialog.OnDateSetListener mFechaListener = new DatePickerDialog.OnDateSetListener() {

        // Calendar.getInstance starts at the current moment, so the chosen day keeps the current
        // time of day. The grid query and the saves only format its yyyy-MM-dd part, and
        // GuardarFichaje and ActualizarDuraccionFichaje overwrite the hour, minute and second.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            //Guardar valor
            Calendar _calendar = Calendar.getInstance();
            _calendar.set(year, monthOfYear, dayOfMonth);
            _Fecha = _calendar.getTime();

            //Mostrar Nombre
            MostrarFecha();
        }
    };

    //Mostrar Fecha en el campo del Filtro
    private void MostrarFecha() {

        // Shows dd/MM/yyyy on the filter dialog's date button, or the lb_fecha label for the
        // FechaVacia date.
        try {

            if (_diagFiltro == null) { return; }

            Button btFecha = (Button) _diagFiltro.findViewById(R.id.btFecha);

            if (btFecha == null) { return; }

            if (_Fecha.equals(new FechaVacia().getDate())) {
                btFecha.setText(getResources().getString(R.string.lb_fecha));
            } else {
                btFecha.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_Fecha));
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.MostrarFecha.", e);
        }
    }

    private void MostrarLZonas() {
        // Builds the zona list SQL and opens ActivityLTabla with it. When cEmp_flt_Zonas is not
        // empty, its comma-separated parts go to FiltroSql_StringArray, whose clause is appended
        // to the WHERE. valuefield is 0, the index of Codigo in this SELECT.
        try {

            String sSQL ="";

            if (!getApp().dbFunc().cEmp_flt_Zonas().equals("")) {
                sSQL = " SELECT Codigo, Descripcion  FROM Zonas AS Z  WHERE Z.Codigo <> '' ";
                sSQL = sSQL + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "Z", "Codigo");
                sSQL = sSQL + " ORDER BY Codigo ";
            }
            else {
                sSQL = " SELECT Codigo, Descripcion  FROM Zonas AS Z  WHERE Z.Codigo <> '' ";
                sSQL = sSQL + " ORDER BY Codigo ";
            }

            //Abrir Activity
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sSQL);
            intent.putExtra("titulo", "Zonas");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;3");
            startActivityForResult(intent, rqCode_LZon);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.MostrarLZonas.", e);
        }
    }

    private void MostrarLAreas() {
        // Same as MostrarLZonas for the Areas table, filtered by cEmp_flt_Areas, and answered
        // under rqCode_LArea.
        try {

            String sSQL ="";

            if (!getApp().dbFunc().cEmp_flt_Areas().equals("")) {
                sSQL = " SELECT Codigo, Descripcion  FROM Areas AS Z  WHERE Z.Codigo <> '' ";
                sSQL = sSQL + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "Z", "Codigo");
                sSQL = sSQL + " ORDER BY Codigo ";
            }
            else {
                sSQL = " SELECT Codigo, Descripcion  FROM Areas AS Z  WHERE Z.Codigo <> '' ";
                sSQL = sSQL + " ORDER BY Codigo ";
            }

            //Abrir Activity
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sSQL);
            intent.putExtra("titulo", "Areas");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;3");
            startActivityForResult(intent, rqCode_LArea);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.MostrarLAreas.", e);
        }
    }

    private void MostrarLTurnos() {

        // Here column 0 is CodigoInterno, not Codigo. The parsed value in _codigoTurno is compared
        // with P.CodigoTurno and shown through texto_Turno. No employee filter is applied to
        // turnos.
        try {

            //Abrir Activity
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", " SELECT TR.CodigoInterno, TR.Codigo, TR.Descripcion  FROM Turnos AS TR  ORDER BY TR.Codigo ");
            intent.putExtra("titulo", "Turnos");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "0.5;1.1;3");
            startActivityForResult(intent, rqCode_LTurno);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.MostrarLTurnos.", e);
        }
    }

    private void AplicarFiltros() {
        // The filter dialog's entry point; it always starts a new _objRev for the chosen filter.
        this.AplicarFiltros(true);
    }

    private void AplicarFiltros(boolean guardar_filtros) {

        // Builds and runs the grid query for the current filter, then lays pending edits over it.
        // With guardar_filtros true, a fresh ObjRevFichajes holding the filter replaces earlier
        // edits; RecuperarPersistente and ActualizarHoras pass false to keep the current one. The
        // columns are: 0 rowguid, 1 CodigoEmpleado, 2 Empleado, 3 and 4 HH:mm entry and exit, 5
        // Duracion, 6 and 7 full timestamps, 8 Serie, 9 Numero, 10 NumeroLinea, then one column
        // per question from index 11.
        try {

            TextView tv = (TextView) findViewById(R.id.lbFecha);
            // The date label and the main date button show the applied day even when the grid view
            // is missing.
            if (tv != null) { tv.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_Fecha)); }

            Button bt = (Button) findViewById(R.id.btFecha);
            if (bt != null) { bt.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_Fecha)); }

            //Hay que crear una objeto de paso que guarde el estado de los datos y se pase por variable
            if (guardar_filtros) {

                _objRev = new ObjRevFichajes();

                _objRev.Fecha = _Fecha;
                _objRev.CodigoZona = _codigoZona;
                _objRev.CodigoArea = _codigoArea;
                _objRev.CodigoTurno = _codigoTurno;

            }

            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }

            TableFixHeaders grdTable = (TableFixHeaders) findViewById(R.id.grdFichajes);

            // Without the grid view nothing is queried, although _objRev has already been reset
            // when guardar_filtros is true.
            if (grdTable == null) { return; }

            SimpleDateFormat dfDia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

            // A question's position in this list gives its column: the question at index k lives
            // in column 11 + k.
            List<Integer> lNumsPreg = new ArrayList<>();

            String sSQL = " SELECT L.rowguid, L.CodigoEmpleado, ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, ";
            sSQL = sSQL + "\tstrftime( '%H:%M', L.HoraEntrada ) AS [Hora Entrada], strftime( '%H:%M', L.HoraSalida ) AS [Hora Salida],  ";
            sSQL = sSQL + "\t0.0 AS Duracion, L.HoraEntrada AS HEnt, L.HoraSalida HSal, ";
            sSQL = sSQL + "\tL.Serie, L.Numero, L.NumeroLinea ";

            // Agregar los Campos de las Preguntas del Cuestionario
            String sListNums = "";
            // This question query, with the same WHERE and ORDER BY Orden, NumeroPregunta, is
            // repeated in DialogoFichaje, GuardarFichaje, DialogoHoras and ActualizarHoras, and
            // each rebuilds its own position list from it. All of them must keep returning the
            // questions in the same order for column 11 + k to mean the same question everywhere.
            // Only TipoPregunta 6 or 7 questions that are not Descatalogado qualify.
            if ((_codCuestionario > 0) && (_numsPregs.size() > 0)) {

                String sSQLP = " SELECT NumeroPregunta, Codigo, Pregunta FROM Cuestionarios_Preguntas ";
                sSQLP = sSQLP + " WHERE CodigoCuestionario = " + String.valueOf(_codCuestionario);
                sSQLP = sSQLP + " AND NumeroPregunta IN ( " + _listPregs + " ) ";
                sSQLP = sSQLP + " AND TipoPregunta IN ( 6, 7 ) ";
                sSQLP = sSQLP + " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                sSQLP = sSQLP + " ORDER BY Orden, NumeroPregunta ";

                List<rowTable> tPreguntas = _app.dbHelp().ExecuteDataRows(sSQLP);
                if (tPreguntas != null) {

                    for (rowTable row : tPreguntas) {

                        // Each question adds an empty column named after its Pregunta text, filled
                        // per row further down. For example, if questions 4 and 7 come back in
                        // that order, 4 is in column 11 and 7 in column 12, and sListNums becomes
                        // "4, 7".
                        sSQL = sSQL + " , NULL AS [" + row.getString("Pregunta") + "] ";

                        if (!sListNums.equals("")) { sListNums = sListNums + ", "; }
                        sListNums = sListNums + row.getString("NumeroPregunta");

                        lNumsPreg.add(row.getInteger("NumeroPregunta"));

                    }
                }
            }

            sSQL = sSQL + " FROM PartesTrabajo_Servicios_Historico AS L ";
            sSQL = sSQL + " INNER JOIN PartesTrabajo_Historico AS P  ON L.Serie = P.Serie AND L.Numero = P.Numero ";
            sSQL = sSQL + " INNER JOIN Empleados AS EP  ON L.CodigoEmpleado = EP.CodigoInterno ";
            // The day is matched as the literal "yyyy-MM-dd 00:00:00" string. The area and zona
            // filters below are prefix matches through LIKE 'code%', so a code "01" also matches
            // "012". Turno is matched exactly.
            sSQL = sSQL + " WHERE P.Fecha = '" + dfDia.format(_Fecha) + " 00:00:00' ";

            //Filtrar Area
            if (!_codigoArea.equals("")) { sSQL = sSQL + " AND P.Area LIKE '" + _codigoArea + "%' "; }

            //Filtrar Zona
            if (!_codigoZona.equals("")) { sSQL = sSQL + " AND P.CodigoZona LIKE '" + _codigoZona + "%' "; }

            //Filtrar Turno
            if (_codigoTurno > 0) { sSQL = sSQL + " AND P.CodigoTurno = " + String.valueOf(_codigoTurno); }

            sSQL = sSQL + " ORDER BY EP.Nombre, EP.Apellidos ";

            String[][] data = getApp().dbHelp().ExecuteDataTable(sSQL, true);

            // Ajustar Horas
            if ((data != null) && (data.length > 1)) {

                // The loop starts at index 1, so row 0 of the table is never treated as a fichaje.
                for (int i = 1; i < data.length; i++) {

                    SimpleDateFormat dfSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm", Locale.FRANCE);

                    // Comprobar si existe en la PDA
                    ObjRevFichajes_Fichaje objFichaje = _objRev.GetFichaje(data[i][0]);
                    // Pending edits in _objRev, found by rowguid, replace the database times. A
                    // FechaVacia time becomes an empty cell, so a time cleared in the dialog shows
                    // blank.
                    if (objFichaje != null) {

                        // Refrescar Horas
                        if (objFichaje.HoraEntrada.equals(new FechaVacia().getDate())) {
                            data[i][3] = "";
                            data[i][6] = "";
                        } else {
                            data[i][3] = dfTime.format(objFichaje.HoraEntrada);
                            data[i][6] = dfSQL.format(objFichaje.HoraEntrada);
                        }

                        if (objFichaje.HoraSalida.equals(new FechaVacia().getDate())) {
                            data[i][4] = "";
                            data[i][7] = "";
                        } else {
                            data[i][4] = dfTime.format(objFichaje.HoraSalida);
                            data[i][7] = dfSQL.format(objFichaje.HoraSalida);
                        }
                    }

                    // Calcular Duracion
                    String sEntrada = data[i][6];
                    String sSalida = data[i][7];
                    // The duration is computed only when both full timestamps are non-empty and
                    // neither contains "1900"; otherwise column 5 keeps the 0.0 from the SELECT.
                    // Hours are taken modulo 24 and minutes are zero-padded. For example, entry
                    // 08:00 and exit 16:05 give 29,100,000 ms, which is 8 hours and 5 minutes,
                    // shown as "8:05". A difference that is not positive leaves the cell as it
                    // was.
                    if ((sEntrada != null) && (sSalida != null)) {

                        if ((!sEntrada.equals("")) && (sEntrada.indexOf("1900") < 0) && (!sSalida.equals("")) && (sSalida.indexOf("1900") < 0)) {

                            Date dEntrada = dfSQL.parse(sEntrada);
                            Date dSalida = dfSQL.parse(sSalida);

                            long ldiference = dSalida.getTime() - dEntrada.getTime();

                            if (ldiference > 0) {

                                int horas = (int)( ldiference / (1000*60*60) % 24 );
                                int minuts = (int)( ldiference / (1000*60) % 60 );

                                if (minuts < 10) {
                                    data[i][5] = String.valueOf(horas) + ":0" + String.valueOf(minuts);
                                } else {
                                    data[i][5] = String.valueOf(horas) + ":" + String.valueOf(minuts);
                                }
                            }
                        }
                    }

                    // Agregar las Respuestas del Cuestionario
                    if (!sListNums.equals("")) {

                        //Buscar respuestas en Fichajes de PocketPC
                        String sSQLR = "SELECT NumeroPregunta, Respuesta FROM PartesTrabajo_Servicios_Respuestas_Historico  WHERE Respuesta <> '' AND CodigoCuestionario = " + String.valueOf(_codCuestionario);
                        sSQLR = sSQLR + "\tAND NumeroPregunta IN ( " + sListNums + " ) ";
                        sSQLR = sSQLR + "\tAND PSerie = '" + data[i][8] + "' ";
                        sSQLR = sSQLR + "\tAND PNumero = " + data[i][9] + " ";
                        sSQLR = sSQLR + "\tAND NumeroLinea = " + data[i][10] + " ";

                        // Answers are laid on in three passes, each overwriting the previous for
                        // the same question: first history answers with a non-empty Respuesta,
                        // then PDA revision answers, then unsaved answers held in _objRev. The
                        // last pass wins, so a pending edit always shows over stored values.
                        List<rowTable> tRows = _app.dbHelp().ExecuteDataRows(sSQLR);
                        if (tRows != null) {

                            for (rowTable row : tRows) {

                                // An answer to a question that is not in the current column list
                                // gets index -1 and is dropped.
                                int ixField = lNumsPreg.indexOf(row.getInteger("NumeroPregunta"));

                                if (ixField >= 0) {
                                    data[i][11+ixField] = row.getString("Respuesta");
                                }
                            }
                        }
                        //Buscar respuestas en la Revision de Fichajes
                        sSQLR = "SELECT NumeroPregunta, Respuesta FROM PDA_Revision_Fichajes_Respuestas  WHERE CodigoCuestionario = " + String.valueOf(_codCuestionario);
                        sSQLR = sSQLR + "\tAND NumeroPregunta IN ( " + sListNums + " ) ";
                        sSQLR = sSQLR + "\tAND PSerie = '" + data[i][8] + "' ";
                        sSQLR = sSQLR + "\tAND PNumero = " + data[i][9] + " ";
                        sSQLR = sSQLR + "\tAND NumeroLinea = " + data[i][10] + " ";

                        tRows = _app.dbHelp().ExecuteDataRows(sSQLR);
                        if (tRows != null) {

                            for (rowTable row : tRows) {

                                int ixField = lNumsPreg.indexOf(row.getInteger("NumeroPregunta"));

                                if (ixField >= 0) {
                                    data[i][11+ixField] = row.getString("Respuesta");
                                }
                            }
                        }

                        // Buscar en el Objeto de Paso
                        List<ObjRevFichajes_Respuesta> lRespuestas = _objRev.GetRespuestas(data[i][8], Integer.valueOf(data[i][9]), Integer.valueOf(data[i][10]));
                        // Pending answers are looked up by the same Serie, Numero and NumeroLinea
                        // triple as the SQL passes, parsed from columns 9 and 10.
                        if (lRespuestas != null) {

                            for (ObjRevFichajes_Respuesta objResp : lRespuestas) {

                                int ixField = lNumsPreg.indexOf(objResp.NumeroPregunta);

                                if (ixField >= 0) {
                                    data[i][11+ixField] = objResp.Respuesta;
                                }
                            }
                        }
                    }
                }
            }

            if (_adpt == null) {

                // The last argument is built from an anonymous Object subclass created inside this
                // method, so getEnclosingMethod().getName() returns "AplicarFiltros" and the key
                // becomes "ActivityRevisionFichajes_AplicarFiltros". The width string has eleven
                // entries, one each for columns 0 to 10, and none for the question columns.
                _adpt = new MyAdapterTable(ActivityRevisionFichajes.this, this, data, "0;0;2;0.6;0.6;0.5;0;0;0;0;0", _GridSize, false, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adpt.SetEscalaCabecera(1.5);
                // Column 2 is the Empleado name.
                _adpt.SetIxColumnaFija(2);
                // The listener is attached only once, when the adapter is created; onDestroy
                // removes it.
                _adpt.Add_DoubleTapListener(_gridDoubleTap);

            } else {
                // Later loads reuse the adapter and only replace its data.
                _adpt.ActualizarDatos(data);
            }

            grdTable.setAdapter(_adpt);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.AplicarFiltros.", e);
        }
    }

    // OBJETOS
    private ViewDoubleTapListener _gridDoubleTap = new ViewDoubleTapListener() {
        // Attached to the grid adapter by AplicarFiltros; a double tap opens the edit dialog for
        // the selected row.
        @Override
        public void DoubleTap() {

            AbrirRegistro();
        }
    };

    private void AbrirRegistro() {

        // Takes the adapter's selected row and keeps its column 0 as _rowIdFichaje. DialogoFichaje
        // receives the whole row array, and its cells from column 11 on fill the answer fields.
        try {

            if (_adpt == null) { return; }

            String[] selectedRow = _adpt.getSelectedData();

            if (selectedRow == null) { return; }

            _rowIdFichaje = selectedRow[0];

            this.DialogoFichaje(selectedRow);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.AbrirRegistro.", e);
        }
    }

    // DIALOGO
    private void DialogoFichaje(String[] sRow) {

        // Opens the edit dialog for one grid row. Times and sitios come from the history row found
        // by rowguid, overridden by any pending fichaje in _objRev. Answers come from the grid row
        // passed in, where AplicarFiltros has already laid the pending answers over the stored
        // ones. If the rowguid is no longer in PartesTrabajo_Servicios_Historico, a toast is shown
        // and nothing opens.
        try {

            if (_rowIdFichaje.equals("")) { return; }
            // Stops repeated double taps from stacking a second dialog while one is open.
            if (_diagFichaje != null) { return; }

            // Sacar Datos del Registro en SQL Serie, Numero y Linea
            String sSQL = " SELECT * FROM PartesTrabajo_Servicios_Historico WHERE rowguid = '" + _rowIdFichaje + "' ";
            rowTable row = getApp().dbHelp().ExecuteDataRow(sSQL);
            if (row == null) {

                getApp().myToast(R.string.msg_fichaje_no_valido);
                return;
            }

            // Comprobar el registro en la clase de paso
            ObjRevFichajes_Fichaje objFich = _objRev.GetFichaje(_rowIdFichaje);

            _diagFichaje = new Dialog(ActivityRevisionFichajes.this);
            _diagFichaje.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap clears the field only if it still refers to this dialog, so
            // an older dialog can never null a newer one's handle.
            _diagFichaje.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (_diagFichaje == dialog) { _diagFichaje = null; }
                }
            });

            // Tamaño del Diálogo (98%)
            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.dialog_fichaje, null);

            // Tamaño del Dialogo
            view.setMinimumWidth((int) ((displayRectangle.width() * 0.98f)));
            // Unlike the filter dialog, this one takes 98% of both width and height of the visible
            // frame.
            view.setMinimumHeight((int) ((displayRectangle.height() * 0.98f)));

            _diagFichaje.setContentView(view);
            _diagFichaje.getWindow().setGravity(Gravity.CENTER);

            // Eventos del Dialogo
            ImageButton btCancel = (ImageButton) _diagFichaje.findViewById(R.id.btCancelar);
            if (btCancel != null) {

                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (_diagFichaje != null) {

                            _diagFichaje.cancel();
                            _diagFichaje = null;

                        }
                    }
                });
            }

            ImageButton btAceptar = (ImageButton) _diagFichaje.findViewById(R.id.btAceptar);
            if (btAceptar != null) {

                btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        GuardarFichaje();

                    }
                });
            }

            TextView tv = (TextView) _diagFichaje.findViewById(R.id.lbFecha);
            if (tv != null) { tv.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_Fecha)); }

            // Nombre Operario
            TextView tvNomOp = (TextView) _diagFichaje.findViewById(R.id.lbEmpleado);
            if (tvNomOp != null) {
                // The employee name always comes from the history row, because pending edits do
                // not change the employee.
                tvNomOp.setText(getApp().dbFunc().texto_Empleado(row.getInt("CodigoEmpleado")));
            }

            SimpleDateFormat dfSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm", Locale.FRANCE);

            String sHorEntrada = row.getString("HoraEntrada");
            String sHorSalida = row.getString("HoraSalida");

            // A pending FechaVacia time blanks the field. Any other pending time replaces the
            // database string, kept in the full dfSQL format so both sources are parsed the same
            // way below.
            if (objFich != null) {

                if (objFich.HoraEntrada.equals(new FechaVacia().getDate())) {
                    sHorEntrada = "";
                } else {
                    sHorEntrada = dfSQL.format(objFich.HoraEntrada);
                }

                if (objFich.HoraSalida.equals(new FechaVacia().getDate())) {
                    sHorSalida = "";
                } else {
                    sHorSalida = dfSQL.format(objFich.HoraSalida);
                }
            }

            // Hora de Entrada
            EditText edHEntrada = (EditText) _diagFichaje.findViewById(R.id.txtHEntd);
            if (edHEntrada != null) {

                // The text is set before the watcher is attached, so filling the field does not
                // trigger ActualizarDuraccionFichaje. The initial duration is computed once
                // further down from the full timestamps instead.
                if (!sHorEntrada.equals("")) { edHEntrada.setText(dfTime.format(dfSQL.parse(sHorEntrada))); }

                // Evento para Cambios de Hora
                edHEntrada.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Duracion
                        ActualizarDuraccionFichaje();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                });
            }

            // Hora de Salida
            EditText edHSalida = (EditText) _diagFichaje.findViewById(R.id.txtHSald);
            if (edHSalida != null) {

                // The same fill-then-attach order as the entry field, for the same reason.
                if (!sHorSalida.equals("")) { edHSalida.setText(dfTime.format(dfSQL.parse(sHorSalida))); }

                // Evento para Cambios de Hora
                edHSalida.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Duracion
                        ActualizarDuraccionFichaje();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                });
            }

            // Duracion
            String sDuracc = "";

            EditText edDuracc = (EditText) _diagFichaje.findViewById(R.id.txtDurac);
            if (edDuracc != null) {

                // The initial duration uses the stored timestamps, which may fall on different
                // days. As in AplicarFiltros, the hours are taken modulo 24, and the field is left
                // empty when exit is not after entry.
                if ((!sHorEntrada.equals("")) && (!sHorSalida.equals(""))) {

                    Date dEntrada = dfSQL.parse(sHorEntrada);
                    Date dSalida = dfSQL.parse(sHorSalida);

                    long ldiference = dSalida.getTime() - dEntrada.getTime();

                    if (ldiference > 0) {

                        int horas = (int)( ldiference / (1000*60*60) % 24 );
                        int minuts = (int)( ldiference / (1000*60) % 60 );

                        if (minuts < 10) {
                            sDuracc = String.valueOf(horas) + ":0" + String.valueOf(minuts);
                        } else {
                            sDuracc = String.valueOf(horas) + ":" + String.valueOf(minuts);
                        }

                        edDuracc.setText(sDuracc);

                    }
                }
            }

            Button btSitEntrada = (Button) _diagFichaje.findViewById(R.id.btSitEntd);
            if (btSitEntrada != null) {

                // A pending sitio is used only when it is above 0; otherwise the history row's
                // code is shown.
                int iCodSitio = row.getInt("CodigoSitio");
                if (objFich != null) {
                    if (objFich.CodigoSitio > 0) {
                        iCodSitio = objFich.CodigoSitio;
                    }
                }

                // Nombre del Sitio entrada
                if (iCodSitio > 0) {
                    // Without a code above 0 this call is skipped, so the button keeps its layout
                    // text and gets no tag. GuardarFichaje then sees no sitio change unless one is
                    // picked from the list.
                    ComprobarSitioEntrada(iCodSitio);
                }

                btSitEntrada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The list result comes back through onActivityResult with rqCode_LSitEntd
                        // and lands on this button.
                        MostrarLSitios(rqCode_LSitEntd);
                    }
                });
            }

            Button btSitSalida = (Button) _diagFichaje.findViewById(R.id.btSitSald);
            if (btSitSalida != null) {

                // The exit sitio follows the same rule as the entry sitio, using
                // CodigoSitio_Salida from the history row and from the pending fichaje.
                int iCodSitio = row.getInt("CodigoSitio_Salida");
                if (objFich != null) {
                    if (objFich.CodigoSitio_Salida > 0) {
                        iCodSitio = objFich.CodigoSitio_Salida;
                    }
                }

                // Nombre del Sitio salida
                if (iCodSitio > 0) {
                    ComprobarSitioSalida(iCodSitio);
                }

                btSitSalida.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        MostrarLSitios(rqCode_LSitSald);
                    }
                });
            }

            // Respuestas cuestionario
            if ((_codCuestionario > 0) && (_numsPregs.size() > 0)) {

                String sSQLP = " SELECT NumeroPregunta, Codigo, Pregunta FROM Cuestionarios_Preguntas ";
                sSQLP = sSQLP + " WHERE CodigoCuestionario = " + String.valueOf(_codCuestionario);
                sSQLP = sSQLP + " AND NumeroPregunta IN ( " + _listPregs + " ) ";
                sSQLP = sSQLP + " AND TipoPregunta IN ( 6, 7 ) ";
                sSQLP = sSQLP + " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                sSQLP = sSQLP + " ORDER BY Orden, NumeroPregunta ";

                List<rowTable> tPreguntas = _app.dbHelp().ExecuteDataRows(sSQLP);
                if (tPreguntas != null) {

                    LinearLayout myLayout = (LinearLayout) _diagFichaje.findViewById(R.id.lyPregs);

                    // Rebuilt here in query order, so index k matches grid column 11 + k and
                    // therefore sRow[11 + k].
                    List<Integer> lNumsPreg = new ArrayList<>();

                    for (rowTable pregunta : tPreguntas) {

                        lNumsPreg.add(pregunta.getInteger("NumeroPregunta"));

                        // Each question row is inflated with myLayout as parent only for its
                        // layout params, and is attached explicitly below.
                        LinearLayout tr = (LinearLayout) li.inflate(R.layout.item_lpreg_fichaje, myLayout, false);

                        TextView tvPreg = (TextView) tr.findViewById(R.id.lbPregunta);
                        if (tvPreg != null) {
                            tvPreg.setId(_prefixLb + pregunta.getInteger("NumeroPregunta"));
                            tvPreg.setText(pregunta.getString("Pregunta"));
                        }

                        EditText txtResp = (EditText) tr.findViewById(R.id.txtRespuesta);
                        if (txtResp != null) {
                            // GuardarFichaje finds this field again by the same computed id inside
                            // lyPregs, because the layout id is shared by every row.
                            txtResp.setId(_prefixEd + pregunta.getInteger("NumeroPregunta"));
                            int ixField = lNumsPreg.indexOf(pregunta.getInteger("NumeroPregunta"));

                            if (ixField >= 0) { txtResp.setText(sRow[11+ixField]); }
                        }

                        // Agregar al Layout de Preguntas
                        myLayout.addView(tr);

                    }
                }
            }

            // Mostrar el Dialogo
            _diagFichaje.show();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.DialogoFichaje.", e);
        }
    }

    private void ActualizarDuraccionFichaje() {

        // Recomputes the duration field after every edit of either time field. Both texts must be
        // at least three characters long, contain a colon after the first character and not end
        // with one; otherwise the field is cleared. Times are placed on _Fecha's day, and an exit
        // earlier than the entry moves to the next day: entry 22:30 with exit 06:15 gives 7 hours
        // 45 minutes, shown as "7:45". Equal times leave the field unchanged. Non-numeric parts
        // throw and are only logged.
        try {

            if (_diagFichaje == null) { return; }

            EditText edH1 = (EditText) _diagFichaje.findViewById(R.id.txtHEntd);
            if (edH1 == null) { return; }

            EditText edH2 = (EditText) _diagFichaje.findViewById(R.id.txtHSald);
            if (edH2 == null) { return; }

            EditText edDuracc = (EditText) _diagFichaje.findViewById(R.id.txtDurac);
            if (edDuracc == null) { return; }

            String sH1 = edH1.getText().toString().trim();
            String sH2 = edH2.getText().toString().trim();

            if ((sH1.equals("")) || (sH2.equals("")) ||(sH1.indexOf(":") <= 0) || (sH2.indexOf(":") <= 0)) {
                edDuracc.setText("");
                return;
            }
            if (sH1.length() < 3) { edDuracc.setText(""); return; }
            if  (sH2.length() < 3) { edDuracc.setText(""); return; }
            if (sH1.endsWith(":")) { edDuracc.setText(""); return; }
            if (sH2.endsWith(":")) { edDuracc.setText(""); return; }

            // Only the hour, minute and second are set, so both times share _Fecha's day until the
            // overnight check below.
            Calendar cal = Calendar.getInstance();
            cal.setTime(_Fecha);
            cal.set(Calendar.SECOND, 0);

            String[] sAh1 = sH1.split(":");
            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sAh1[0]));
            cal.set(Calendar.MINUTE, Integer.valueOf(sAh1[1]));
            Date dEntrada = cal.getTime();

            String[] sAh2 = sH2.split(":");
            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sAh2[0]));
            cal.set(Calendar.MINUTE, Integer.valueOf(sAh2[1]));
            Date dSalida = cal.getTime();

            if (dSalida.before(dEntrada)){

                // Si la salida es menor que la entrada sumar 1 Dia a la salida
                cal.add(Calendar.DAY_OF_MONTH, 1);
                dSalida = cal.getTime();
            }

            long ldiference = dSalida.getTime() - dEntrada.getTime();
            String sDuracc = "";
            
            if (ldiference > 0) {

                int horas = (int)( ldiference / (1000*60*60) % 24 );
                int minuts = (int)( ldiference / (1000*60) % 60 );

                if (minuts < 10) {
                    sDuracc = String.valueOf(horas) + ":0" + String.valueOf(minuts);
                } else {
                    sDuracc = String.valueOf(horas) + ":" + String.valueOf(minuts);
                }

                edDuracc.setText(sDuracc);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ActualizarDuraccionFichaje.", e);
        }
    }

    private void GuardarFichaje() {

        // Records the dialog's edits for the selected row in _objRev and in the grid row; nothing
        // is written to the database here, because GuardarRevision does that later. Times, sitios
        // and answers are each compared with the grid row or the history row, and only differences
        // set bHayCambios. bHayCambios then sets _con_cambios and pushes the updated row to the
        // adapter. The selection is read again here while the history row is found by
        // _rowIdFichaje, so both must still refer to the row opened by AbrirRegistro.
        try {

            if (_diagFichaje == null) { return; }

            // Sacar Datos del Registro en SQL Serie, Numero y Linea
            String[] selectedRow = this._adpt.getSelectedData();

            if (selectedRow == null) {

                // Sin fila seleccionada se cierra el dialogo
                _diagFichaje.cancel();
                _diagFichaje = null;
                return;
            }

            String sSQL = " SELECT * FROM PartesTrabajo_Servicios_Historico WHERE rowguid = '" + _rowIdFichaje + "' ";
            // The history row supplies the key, the employee, the TipoServicio values and the
            // original sitios compared below.
            rowTable row = getApp().dbHelp().ExecuteDataRow(sSQL);

            //Hora Entrada
            EditText edHEnt = (EditText) _diagFichaje.findViewById(R.id.txtHEntd);
            EditText edHSal = (EditText) _diagFichaje.findViewById(R.id.txtHSald);

            String sHEnt = edHEnt.getText().toString().trim();
            String sHSal = edHSal.getText().toString().trim();

            // Ajustar Valores (1:00 -> 01:00)
            if ((sHEnt.indexOf(":") > 0) && (sHEnt.length() == 4)) { sHEnt = "0" + sHEnt; }
            // A four-character time such as "7:30" becomes "07:30", matching the HH:mm text in
            // grid columns 3 and 4. Without this, an unchanged single-digit hour would count as an
            // edit.
            if ((sHSal.indexOf(":") > 0) && (sHSal.length() == 4)) { sHSal = "0" + sHSal; }

            // Set by any difference in time, sitio or answer.
            boolean bHayCambios = false;

            // Copian valores que se pueden modificar
            if (selectedRow[3] == null) { selectedRow[3] = ""; }
            if (selectedRow[4] == null) { selectedRow[4] = ""; }

            // Sacar horas inicial
            Date dHorEnt = new FechaVacia().getDate();
            // Both times start as the FechaVacia date and stay so when a field is cleared or badly
            // shaped; AplicarFiltros later shows such times as blank cells.
            Date dHorSal = new FechaVacia().getDate();

            SimpleDateFormat dfSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

            // One Calendar set to _Fecha's day serves both times. Only the hour and minute are set
            // for each, so both land on the reviewed day before the overnight check.
            Calendar cal = Calendar.getInstance();
            cal.setTime(_Fecha);
            cal.set(Calendar.SECOND, 0);

            // When the entry text changed, a badly shaped value empties column 6, and otherwise
            // column 6 gets the full timestamp on _Fecha's day. When it is unchanged, the previous
            // timestamp in column 6 is parsed back, so the overnight check below compares against
            // the real entry.
            if (!selectedRow[3].equals(sHEnt)) {

                selectedRow[3] = sHEnt;

                if ((sHEnt.length() < 3) || (sHEnt.indexOf(":") <= 0) || (sHEnt.endsWith(":"))) {
                    selectedRow[6] = "";
                } else {
                    String[] saH = sHEnt.split(":");

                    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(saH[0]));
                    cal.set(Calendar.MINUTE, Integer.valueOf(saH[1]));

                    dHorEnt = cal.getTime();
                    selectedRow[6] = dfSQL.format(dHorEnt);
                }

                // Hubo Cambios
                bHayCambios = true;

            } else {

                // Mantener el valor origial
                if (!selectedRow[6].equals("")) { dHorEnt = dfSQL.parse(selectedRow[6]); }
            }

            // Sacar valor de la hora salida
            if (!selectedRow[4].equals(sHSal)) {

                // Hubo Cambios
                bHayCambios = true;

                selectedRow[4] = sHSal;

                if ((sHSal.length() < 3) || (sHSal.indexOf(":") <= 0) || (sHSal.endsWith(":"))) {
                    selectedRow[7] = "";
                } else {
                    String[] saH = sHSal.split(":");

                    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(saH[0]));
                    cal.set(Calendar.MINUTE, Integer.valueOf(saH[1]));

                    dHorSal = cal.getTime();

                    // The next-day shift needs an entry time: with entry 21:00 and a new exit of
                    // 05:00, the exit moves to the following day. Without an entry, the exit stays
                    // on _Fecha.
                    if ((!dHorEnt.equals(new FechaVacia().getDate())) && (dHorSal.before(dHorEnt))) {
                        // Si la salida es menor que la entrada sumar 1 Dia a la salida
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        dHorSal = cal.getTime();
                    }

                    selectedRow[7] = dfSQL.format(dHorSal);
                }

            } else {

                // Mantener el valor origial
                if (!selectedRow[7].equals("")) { dHorSal = dfSQL.parse(selectedRow[7]); }
            }

            // Sitios
            int CodSitioEnt = row.getInt("CodigoSitio");
            // The button tags hold the codes shown in the dialog. A tag that differs from the
            // history row's code counts as a change and replaces the code that is saved.
            int CodSitioSal = row.getInt("CodigoSitio_Salida");

            Button btSitEntrada = (Button) _diagFichaje.findViewById(R.id.btSitEntd);
            if (btSitEntrada != null) {

                if (btSitEntrada.getTag() != null) {

                    // The tag is the Integer set by ComprobarSitioEntrada or ComprobarSitioSalida.
                    int iTag = (Integer) btSitEntrada.getTag();
                    if (iTag != CodSitioEnt) {

                        CodSitioEnt = iTag;
                        bHayCambios = true;
                    }

                }

            }

            Button btSitSalida = (Button) _diagFichaje.findViewById(R.id.btSitSald);
            if (btSitSalida != null) {

                if (btSitSalida.getTag() != null) {

                    int iTag = (Integer) btSitSalida.getTag();
                    if (iTag != CodSitioSal) {

                        CodSitioSal = iTag;
                        bHayCambios = true;

                    }

                }

            }

            // Only when something changed is a fichaje built and passed to
            // _objRev.ActualizarFichaje. It always carries both times and both sitios, not only
            // the edited ones, so the pending record is complete for GuardarRevision.
            if (bHayCambios) {

                // Guardar Duraccion al Array
                EditText edDuracc = (EditText) _diagFichaje.findViewById(R.id.txtDurac);
                // The duration is copied exactly as the dialog shows it.
                selectedRow[5] = edDuracc.getText().toString();

                // Actualizar Fichaje
                ObjRevFichajes_Fichaje objFich = new ObjRevFichajes_Fichaje();

                objFich.PSerie = row.getString("Serie");
                objFich.PNumero = row.getInt("Numero");
                objFich.NumeroLinea = row.getInt("NumeroLinea");
                objFich.Fecha = _Fecha;
                objFich.CodigoEmpleado = row.getInt("CodigoEmpleado");
                objFich.HoraEntrada = dHorEnt;
                objFich.HoraSalida = dHorSal;
                objFich.CodigoSitio = CodSitioEnt;
                objFich.CodigoSitio_Salida = CodSitioSal;
                objFich.TipoServicio = row.getInt("TipoServicio");
                objFich.TipoServicio_Salida = row.getInt("TipoServicio_Salida");
                // TipoServicio values of 0 or less fall back to the terminal's entry and exit
                // parameters.
                if (objFich.TipoServicio <= 0) { objFich.TipoServicio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjEntd_TipServ); }
                if (objFich.TipoServicio_Salida <= 0) { objFich.TipoServicio_Salida = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjSald_TipServ); }
                objFich.rowguid = row.getString("rowguid");

                _objRev.ActualizarFichaje(objFich);
            }

            // Respuestas cuestionario
            if ((_codCuestionario > 0) && (_numsPregs.size() > 0)) {

                // The question list is rebuilt in the same order so that 11 + k addresses the same
                // grid column as in AplicarFiltros. Each answer field is found by its runtime id.
                String sSQLP = " SELECT NumeroPregunta, Codigo, Pregunta FROM Cuestionarios_Preguntas ";
                sSQLP = sSQLP + " WHERE CodigoCuestionario = " + String.valueOf(_codCuestionario);
                sSQLP = sSQLP + " AND NumeroPregunta IN ( " + _listPregs + " ) ";
                sSQLP = sSQLP + " AND TipoPregunta IN ( 6, 7 ) ";
                sSQLP = sSQLP + " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                sSQLP = sSQLP + " ORDER BY Orden, NumeroPregunta ";

                List<rowTable> tPreguntas = _app.dbHelp().ExecuteDataRows(sSQLP);
                if (tPreguntas != null) {

                    // Sacar Serie, Numero, Linea
                    sSQL = " SELECT * FROM PartesTrabajo_Servicios_Respuestas_Historico ";
                    sSQL = sSQL + " WHERE PSerie = '" + row.getString("Serie") + "' ";
                    sSQL = sSQL + " \tAND PNumero = " + row.getString("Numero") + " ";
                    sSQL = sSQL + " \tAND NumeroLinea = " + row.getString("NumeroLinea") + " ";

                    // The first history answer row of this fichaje supplies EsSalida, the service
                    // Serie, Numero and NumeroServicio, and RowidServicio. When there is none,
                    // these keep the defaults of a new ObjRevFichajes_Respuesta.
                    rowTable rowResps = getApp().dbHelp().ExecuteDataRow(sSQL);

                    //Recorremos los Campos del Formulario
                    LinearLayout myLayout = (LinearLayout) _diagFichaje.findViewById(R.id.lyPregs);

                    List<Integer> lNumsPreg = new ArrayList<>();

                    for (rowTable pregunta : tPreguntas) {

                        lNumsPreg.add(pregunta.getInteger("NumeroPregunta"));

                        EditText txtResp = (EditText) myLayout.findViewById(_prefixEd + pregunta.getInteger("NumeroPregunta"));
                        if (txtResp != null) {

                            int ixField = lNumsPreg.indexOf(pregunta.getInteger("NumeroPregunta"));
                            ixField = ixField + 11;

                            if (selectedRow[ixField] == null) { selectedRow[ixField] = ""; }
                            // A null grid cell counts as empty, so an empty field next to a null
                            // cell is not a change.
                            if (!selectedRow[ixField].equals(txtResp.getText().toString())) {

                                // Cambiar el campo en el Array
                                selectedRow[ixField] = txtResp.getText().toString();

                                // Hubo Cambios
                                bHayCambios = true;

                                // Actualizar Objeto de Paso
                                ObjRevFichajes_Respuesta objResp = new ObjRevFichajes_Respuesta();

                                objResp.PSerie = row.getString("Serie");
                                objResp.PNumero = row.getInt("Numero");
                                objResp.NumeroLinea = row.getInt("NumeroLinea");
                                objResp.CodigoEmpleado = row.getInt("CodigoEmpleado");

                                if (rowResps != null) {

                                    objResp.EsSalida = rowResps.getInt("EsSalida");
                                    objResp.Serie = rowResps.getString("Serie");
                                    objResp.Numero = rowResps.getInt("Numero");
                                    objResp.NumeroServicio = rowResps.getInt("NumeroServicio");
                                    objResp.RowidServicio = rowResps.getString("RowidServicio");

                                    // An EsSalida of 1 takes TipoServicio_Salida from that row;
                                    // any other value takes TipoServicio.
                                    if (objResp.EsSalida == 1) {
                                        objResp.TipoServicio = rowResps.getInt("TipoServicio_Salida");
                                    } else {
                                        objResp.TipoServicio = rowResps.getInt("TipoServicio");
                                    }

                                    sSQL = " SELECT rowguid FROM PartesTrabajo_Servicios_Respuestas_Historico ";
                                    sSQL = sSQL + " WHERE PSerie = '" + row.getString("Serie") + "' ";
                                    sSQL = sSQL + " \tAND PNumero = " + row.getString("Numero") + " ";
                                    sSQL = sSQL + " \tAND NumeroLinea = " + row.getString("NumeroLinea") + " ";
                                    sSQL = sSQL + " \tAND NumeroPregunta = " + pregunta.getString("NumeroPregunta") + " ";

                                    // If a history answer exists for this exact question, its
                                    // rowguid is reused; otherwise a random UUID is assigned
                                    // below.
                                    rowTable rwResPre = getApp().dbHelp().ExecuteDataRow(sSQL);
                                    if (rwResPre != null) {
                                        objResp.rowguid = rwResPre.getString("rowguid");
                                    }

                                }

                                // When no positive type is found, the exit parameter is tried
                                // first and then the entry parameter.
                                if (objResp.TipoServicio <= 0) {
                                    objResp.TipoServicio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjSald_TipServ);
                                    if (objResp.TipoServicio <= 0) {
                                        objResp.TipoServicio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjEntd_TipServ);
                                    }
                                }

                                if (objResp.rowguid.equals("")) {
                                    objResp.rowguid = UUID.randomUUID().toString();
                                }

                                objResp.CodigoCuestionario = _codCuestionario;
                                objResp.NumeroPregunta = pregunta.getInteger("NumeroPregunta");
                                objResp.Respuesta = txtResp.getText().toString();

                                _objRev.ActualizarRespuesta(objResp);
                            }
                        }

                    }
                }
            }

            // Actualizar la fila si hay cambios
            if (bHayCambios) {

                // Makes Aceptar save and makes the exit and date buttons ask for confirmation.
                _con_cambios = true;

                // Actualizar datos del Array
                _adpt.ActualizarDatosFila(selectedRow);
            }

            // Cerrar el dialogo
            _diagFichaje.cancel();
            // The dialog closes even when nothing changed; an exception skips this and leaves it
            // open.
            _diagFichaje = null;

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ActualizarDuraccionFichaje.", e);
        }
    }

    // ESTADO
    private void GuardarPersistente() {

        // Serializes the whole _objRev, filter and pending edits, to the private file
        // objRevisionFichajes.ser, overwriting the previous copy. It is skipped once
        // QuitarLastActivity has run, so the final pause does not recreate the file that call
        // deleted. A NotSerializableException is logged separately from other failures.
        try {

            if (_objRev == null) { return; }
            if (_cerrarAct) { return; }

            FileOutputStream fileOut = getApplicationContext().openFileOutput("objRevisionFichajes.ser", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(_objRev);
            out.close();
            fileOut.close();

        } catch (NotSerializableException nse) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.GuardarPersistente(0).", nse);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.GuardarPersistente.", e);
        }
    }

    /** Closes a failed restore's streams and deletes its file, so the next start does not fail on it again. */
    private void DescartarPersistente(ObjectInputStream in, FileInputStream fileIn) {
        // A failing close jumps to the empty catch, and in that case the file is left in place.
        try {
            if (in != null) { in.close(); }
            if (fileIn != null) { fileIn.close(); }

            File file = getApplicationContext().getFileStreamPath("objRevisionFichajes.ser");

            if (file.exists()) {
                file.delete();
            }

        } catch (Exception ex) {
            // Ignorar
        }
    }

    private void RecuperarPersistente() {
        // onCreate's entry point; without forzar, it does nothing after a Bundle restore.
        this.RecuperarPersistente(false);
    }

    private void RecuperarPersistente(boolean forzar) {

        // Reads _objRev back from the file and reapplies its filter. The loaded object replaces
        // _objRev before its filter fields are copied back. AplicarFiltros(false) then reloads the
        // grid with the edits laid over it, without creating a new object. A missing file leaves
        // the current state as it is. A truncated, unreadable or mismatched file is closed and
        // deleted through DescartarPersistente, so the next start does not fail on it again.
        FileInputStream fileIn = null;
        ObjectInputStream in = null;

        try {
            if (_InstanceState && !forzar) { return; }

            File fSaveObj = getApplicationContext().getFileStreamPath("objRevisionFichajes.ser");
            if (!fSaveObj.exists()) { return; }

            fileIn = getApplicationContext().openFileInput("objRevisionFichajes.ser");
            in = new ObjectInputStream(fileIn);
            _objRev = (ObjRevFichajes) in.readObject();
            in.close();
            fileIn.close();

            // A null object read from the file leaves _objRev null and the filter unchanged;
            // GuardarPersistente then skips saving.
            if (_objRev == null) { return; }

            //apply filters
            _Fecha = _objRev.Fecha;
            _codigoZona = _objRev.CodigoZona;
            _codigoArea = _objRev.CodigoArea;
            _codigoTurno = _objRev.CodigoTurno;

            // Passing false keeps the restored edits instead of replacing them with a fresh
            // object.
            AplicarFiltros(false);

            // Cerrar Diálogo
            if (_diagFiltro != null) {
                // A filter dialog that is already open is closed, since the restored filter has
                // now been applied.
                _diagFiltro.cancel();
                _diagFiltro = null;
            }


        } catch (EOFException eof) {
            // Reached when the stream ends before a full object, for example with an empty or
            // truncated file.
            DescartarPersistente(in, fileIn);

            getApp().Log().LogError("Error ServicioModActivity.RecuperarPersistente(0).", eof);

        } catch (java.io.NotSerializableException nse) {

            DescartarPersistente(in, fileIn);

            getApp().Log().LogError("Error ServicioModActivity.RecuperarPersistente(1).", nse);

        } catch (Exception ex) {

            DescartarPersistente(in, fileIn);

            getApp().Log().LogError("Error ServicioModActivity.RecuperarPersistente.", ex);
        }

    }

    private void DialogoHoras() {

        // Opens a dialog with one empty answer field per configured question, used to set an
        // answer on all grid rows at once; ActualizarHoras applies it. It needs a configured
        // questionnaire and a loaded grid, and opens only one instance at a time.
        try {

            if (_diagHoras != null) { return; }
            if (_codCuestionario <= 0) { return; }
            if (_numsPregs.size() <= 0) { return; }
            if (_adpt == null) { return; }

            _diagHoras = new Dialog(ActivityRevisionFichajes.this);
            _diagHoras.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Tamaño del Diálogo (98%)
            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.dialog_fichaje_horas, null);

            // Tamaño del Dialogo
            view.setMinimumWidth((int) ((displayRectangle.width() * 0.98f)));
            view.setMinimumHeight((int) ((displayRectangle.height() * 0.98f)));

            _diagHoras.setContentView(view);
            _diagHoras.getWindow().setGravity(Gravity.CENTER);

            // Eventos del Dialogo
            ImageButton btCancel = (ImageButton) _diagHoras.findViewById(R.id.btCancelar);
            if (btCancel != null) {

                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (_diagHoras != null) {

                            _diagHoras.cancel();
                            _diagHoras = null;

                        }
                    }
                });
            }

            ImageButton btAceptar = (ImageButton) _diagHoras.findViewById(R.id.btAceptar);
            if (btAceptar != null) {

                btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Actualizar Horas
                        ActualizarHoras();

                    }
                });
            }

            TextView tv = (TextView) _diagHoras.findViewById(R.id.lbFecha);
            if (tv != null) { tv.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_Fecha)); }


            // Respuestas cuestionario
            if ((_codCuestionario > 0) && (_numsPregs.size() > 0)) {

                String sSQLP = " SELECT NumeroPregunta, Codigo, Pregunta FROM Cuestionarios_Preguntas ";
                sSQLP = sSQLP + " WHERE CodigoCuestionario = " + String.valueOf(_codCuestionario);
                sSQLP = sSQLP + " AND NumeroPregunta IN ( " + _listPregs + " ) ";
                sSQLP = sSQLP + " AND TipoPregunta IN ( 6, 7 ) ";
                sSQLP = sSQLP + " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                sSQLP = sSQLP + " ORDER BY Orden, NumeroPregunta ";

                List<rowTable> tPreguntas = _app.dbHelp().ExecuteDataRows(sSQLP);
                if (tPreguntas != null) {

                    // The fields get the same computed ids as in DialogoFichaje, but lookups
                    // search only inside this dialog's lyPregs, so the two dialogs do not mix.
                    LinearLayout myLayout = (LinearLayout) _diagHoras.findViewById(R.id.lyPregs);

                    List<Integer> lNumsPreg = new ArrayList<>();

                    for (rowTable pregunta : tPreguntas) {

                        lNumsPreg.add(pregunta.getInteger("NumeroPregunta"));

                        LinearLayout tr = (LinearLayout) li.inflate(R.layout.item_lpreg_fichaje, myLayout, false);

                        TextView tvPreg = (TextView) tr.findViewById(R.id.lbPregunta);
                        if (tvPreg != null) {
                            tvPreg.setId(_prefixLb + pregunta.getInteger("NumeroPregunta"));
                            tvPreg.setText(pregunta.getString("Pregunta"));
                        }

                        EditText txtResp = (EditText) tr.findViewById(R.id.txtRespuesta);

                        if (txtResp != null) {
                            txtResp.setId(_prefixEd + pregunta.getInteger("NumeroPregunta"));
                        }

                        // Agregar al Layout de Preguntas
                        myLayout.addView(tr);
                    }
                }
            }

            // Mostrar el Dialogo
            _diagHoras.show();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.DialogoHoras.", e);
        }
    }

    private void ActualizarHoras() {

        // Copies each non-empty answer from the Horas dialog into every grid row whose cell
        // differs, and builds a pending respuesta for each such row. Empty fields leave all rows
        // untouched. When anything changed, AplicarFiltros(false) reloads from the database and
        // lays _objRev over it, so the refreshed grid shows the pending answers. For example,
        // answer "8" for question 4 on three rows, one of which already shows "8", creates two
        // pending answers.
        try {

            if (_diagHoras == null) { return; }

            boolean bHayCambios = false;

            if ((_codCuestionario > 0) && (_numsPregs.size() > 0)) {

                if (_adpt != null) {

                    String[][] data = _adpt.getData();

                    String sSQLP = " SELECT NumeroPregunta, Codigo, Pregunta FROM Cuestionarios_Preguntas ";
                    sSQLP = sSQLP + " WHERE CodigoCuestionario = " + String.valueOf(_codCuestionario);
                    sSQLP = sSQLP + " AND NumeroPregunta IN ( " + _listPregs + " ) ";
                    sSQLP = sSQLP + " AND TipoPregunta IN ( 6, 7 ) ";
                    sSQLP = sSQLP + " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                    sSQLP = sSQLP + " ORDER BY Orden, NumeroPregunta ";

                    List<rowTable> tPreguntas = _app.dbHelp().ExecuteDataRows(sSQLP);
                    if ((tPreguntas != null) && (data != null)) {

                        //Recorremos los Campos del Formulario
                        LinearLayout myLayout = (LinearLayout) _diagHoras.findViewById(R.id.lyPregs);

                        List<Integer> lNumsPreg = new ArrayList<>();

                            for (rowTable pregunta : tPreguntas) {

                                lNumsPreg.add(pregunta.getInteger("NumeroPregunta"));

                                // ixField is the index just added, which is this question's
                                // position k; its cells live in column 11 + k, as in
                                // AplicarFiltros.
                                int ixField = lNumsPreg.indexOf(pregunta.getInteger("NumeroPregunta"));

                                EditText txtResp = (EditText) myLayout.findViewById(_prefixEd + pregunta.getInteger("NumeroPregunta"));

                                if (txtResp != null) {

                                    // An empty field means "leave as is", so this dialog cannot
                                    // clear answers.
                                    if (!txtResp.getText().toString().equals("")) {

                                        // Todas las filas de la tabla
                                        for (int i = 1; i < data.length; i++) {
                                            // This local shadows the field of the same name, so
                                            // the row opened by AbrirRegistro is not changed here.
                                            String _rowIdFichaje = data[i][0];

                                            if (data[i][11+ixField] == null) { data[i][11+ixField] = ""; }
                                            if (!data[i][11+ixField].equals(txtResp.getText().toString())) {

                                                // Cambiar el campo en el GRID
                                                data[i][11+ixField] = txtResp.getText().toString();

                                                // Sacar Datos del Registro en SQL Serie, Numero y Linea
                                                String sSQL = " SELECT * FROM PartesTrabajo_Servicios_Historico WHERE rowguid = '" + _rowIdFichaje + "' ";
                                                // Each changed row costs up to three queries: the
                                                // history row, its first answer row, and the rowguid
                                                // of the answer to this question.
                                                rowTable row = getApp().dbHelp().ExecuteDataRow(sSQL);

                                                // Sacar Serie, Numero, Linea
                                                sSQL = " SELECT * FROM PartesTrabajo_Servicios_Respuestas_Historico ";
                                                sSQL = sSQL + " WHERE PSerie = '" + row.getString("Serie") + "' ";
                                                sSQL = sSQL + " \tAND PNumero = " + row.getString("Numero") + " ";
                                                sSQL = sSQL + " \tAND NumeroLinea = " + row.getString("NumeroLinea") + " ";

                                                rowTable rowResps = getApp().dbHelp().ExecuteDataRow(sSQL);

                                                // Hubo Cambios
                                                bHayCambios = true;

                                                // Actualizar Objeto de Paso
                                                ObjRevFichajes_Respuesta objResp = new ObjRevFichajes_Respuesta();

                                                objResp.PSerie = row.getString("Serie");
                                                objResp.PNumero = row.getInt("Numero");
                                                objResp.NumeroLinea = row.getInt("NumeroLinea");
                                                objResp.CodigoEmpleado = row.getInt("CodigoEmpleado");

                                                // Same defaults as in GuardarFichaje: EsSalida picks
                                                // the TipoServicio column, and a missing history
                                                // answer leads to a new UUID below.
                                                if (rowResps != null) {

                                                    objResp.EsSalida = rowResps.getInt("EsSalida");
                                                    objResp.Serie = rowResps.getString("Serie");
                                                    objResp.Numero = rowResps.getInt("Numero");
                                                    objResp.NumeroServicio = rowResps.getInt("NumeroServicio");
                                                    objResp.RowidServicio = rowResps.getString("RowidServicio");

                                                    if (objResp.EsSalida == 1) {
                                                        objResp.TipoServicio = rowResps.getInt("TipoServicio_Salida");
                                                    } else {
                                                        objResp.TipoServicio = rowResps.getInt("TipoServicio");
                                                    }

                                                    sSQL = " SELECT rowguid FROM PartesTrabajo_Servicios_Respuestas_Historico ";
                                                    sSQL = sSQL + " WHERE PSerie = '" + row.getString("Serie") + "' ";
                                                    sSQL = sSQL + " \tAND PNumero = " + row.getString("Numero") + " ";
                                                    sSQL = sSQL + " \tAND NumeroLinea = " + row.getString("NumeroLinea") + " ";
                                                    sSQL = sSQL + " \tAND NumeroPregunta = " + pregunta.getString("NumeroPregunta") + " ";

                                                    rowTable rwResPre = getApp().dbHelp().ExecuteDataRow(sSQL);
                                                    if (rwResPre != null) {
                                                        objResp.rowguid = rwResPre.getString("rowguid");
                                                    }

                                                }

                                                if (objResp.TipoServicio <= 0) {
                                                    objResp.TipoServicio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjSald_TipServ);
                                                    if (objResp.TipoServicio <= 0) {
                                                        objResp.TipoServicio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjEntd_TipServ);
                                                    }
                                                }

                                                if (objResp.rowguid.equals("")) {
                                                    objResp.rowguid = UUID.randomUUID().toString();
                                                }

                                                objResp.CodigoCuestionario = _codCuestionario;
                                                objResp.NumeroPregunta = pregunta.getInteger("NumeroPregunta");
                                                objResp.Respuesta = txtResp.getText().toString();

                                                _objRev.ActualizarRespuesta(objResp);

                                            }
                                        }
                                    }
                                }

                            }
                    }
                }
            }

            // Guardar
            if (bHayCambios) {

                // Hubo cambios
                _con_cambios = true;

                // Refrescar desde el Objeto de Paso
                AplicarFiltros(false);
            }

            // The dialog closes whether or not anything changed; an exception skips this and
            // leaves it open.
            _diagHoras.cancel();
            _diagHoras = null;

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.ActualizarHoras.", e);
        }
    }

    private void MostrarLSitios(int requestCode) {

        // Builds the sitio list query from the LCampos_Sitios field list and the LOrden_Sitios
        // order, joining zona, area, tipo, ambito and municipio tables and applying the employee
        // area and zona filters. requestCode decides which onActivityResult branch receives the
        // choice; a value of 0 or less falls back to the entry sitio.
        try {

            String sListaCampos = _app.dbFunc().LCampos_Sitios();
            String sOrden = _app.dbFunc().LOrden_Sitios();

            int iReqCode = rqCode_LSitEntd;
            if (requestCode > 0) { iReqCode = requestCode; }

            String sSQL = " SELECT " + sListaCampos;
            sSQL = sSQL + " FROM Sitios ST ";
            sSQL = sSQL + " LEFT JOIN Zonas Z on Z.Codigo = ST.CodigoZona ";
            sSQL = sSQL + " LEFT JOIN Areas A on A.Codigo = ST.CodigoArea ";
            sSQL = sSQL + " LEFT JOIN TiposSitios T on T.Codigo = ST.CodigoTipo ";
            sSQL = sSQL + " LEFT JOIN Ambitos M on M.Codigo = ST.CodigoAmbito ";
            sSQL = sSQL + " LEFT JOIN Municipios MC on MC.CodigoInterno = ST.CodigoMunicipio  ";

            // The self-join aliased STP is added only when the configured field or order lists
            // refer to it.
            if ((sListaCampos.indexOf("Padre") > 0) || (sListaCampos.indexOf("STP.") > 0) || (sOrden.indexOf("STP.") > 0)) {
                sSQL = sSQL + " LEFT JOIN Sitios AS STP ON STP.CodigoInterno = ST.RegistroPadre ";
            }

            sSQL = sSQL + " WHERE ST.CodigoInterno <> 0 ";

            // The employee filters are applied to the sitio's own CodigoArea and CodigoZona
            // through FiltroSql_StringArray, as in the zona and area lists.
            if (!getApp().dbFunc().cEmp_flt_Areas().equals("")) {
                sSQL = sSQL + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "ST", "CodigoArea");
            }

            if (!getApp().dbFunc().cEmp_flt_Zonas().equals("")) {
                sSQL = sSQL + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "ST", "CodigoZona");
            }

            if (!sOrden.equals("")) {
                sSQL = sSQL + " ORDER BY " + sOrden;
            } else {
                sSQL = sSQL + " ORDER BY ST.Codigo ";
            }

            Intent intent = new Intent(this, ActivityLTabla.class);

            //Es importante que los campos enviadas por el Tag ("Codigo") esté primero para que funcione bien
            intent.putExtra("sql", sSQL);

            if (_etqSitios.equals("")) {
                intent.putExtra("titulo", "Sitios");
            } else {
                intent.putExtra("titulo", _etqSitios);
            }

            // Default widths. A configured Term_LSitios_Anchos replaces every width after the
            // first, which stays 0. Without it, Term_CargarMunicipios adds one more 2.4 width.
            String sWidths = "0;1.4;2.8;1.2;2.4;1.2;2.4;1.2;2.4;1.2;2.4";
            String sWidthsTerm = getApp().dbFunc().ValorParametro(SqlKeys.Term_LSitios_Anchos).trim();

            if (!sWidthsTerm.equals("")) {

                sWidths = "0;" + sWidthsTerm;

            } else {

                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarMunicipios)) {
                    sWidths = "0;1.4;2.8;1.2;2.4;1.2;2.4;1.2;2.4;1.2;2.4;2.4";
                }
            }

            //Codigo es la posicion del campo en el Select que necesita la key
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", sWidths);
            intent.putExtra("tabla", "Sitios");
            startActivityForResult(intent, iReqCode);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRevisionFichajes.MostrarLSitios.", e);
        }
    }

    private void ComprobarSitioEntrada(int iCodSitio) {

        // Labels the entry sitio button and stores iCodSitio as its tag for GuardarFichaje. The
        // label is _etqSitio plus " Entrada", or "Sitio Entrada" when no label is configured;
        // texto_Sitio replaces it for any non-zero code. Nothing happens once the fichaje dialog
        // is closed.
        try {
            if (_diagFichaje == null) { return; }

            Button btSitio = (Button) _diagFichaje.findViewById(R.id.btSitEntd); if (btSitio == null) { return; }

            if (_etqSitio.equals("")) {
                btSitio.setText("Sitio Entrada");
            } else {
                btSitio.setText(_etqSitio + " Entrada");
            }

            // The tag is set even for code 0, and is then read by GuardarFichaje as a real code to
            // compare.
            btSitio.setTag(iCodSitio);

            if (iCodSitio != 0) {
                btSitio.setText(getApp().dbFunc().texto_Sitio(iCodSitio));
            }

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityRevisionFichajes.ComprobarSitioEntrada.", e);
        }
    }

    private void ComprobarSitioSalida(int iCodSitio) {

        // Same as ComprobarSitioEntrada for the exit button, with " Salida" labels.
        try {
            if (_diagFichaje == null) { return; }

            Button btSitio = (Button) _diagFichaje.findViewById(R.id.btSitSald); if (btSitio == null) { return; }

            if (_etqSitio.equals("")) {
                btSitio.setText("Sitio Salida");
            } else {
                btSitio.setText(_etqSitio + " Salida");
            }

            btSitio.setTag(iCodSitio);

            if (iCodSitio != 0) {
                btSitio.setText(getApp().dbFunc().texto_Sitio(iCodSitio));
            }

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityRevisionFichajes.ComprobarSitioSalida.", e);
        }
    }

}
