/*
 * Shows one service task, lets the user move it between states with a grid of buttons, and then
 * saves or discards it. onCreate resolves the task from the intent, loads it through dtTareas and
 * may apply an opening state. MostrarDatosModoNormal or MostrarDatosModoPictureInPicture then
 * rebuild every view from the single task that getTarea returns. State changes come from button
 * taps, a password dialog or GPS-driven automatic changes, and each one is saved at once. A
 * periodic Handler runnable and three broadcast receivers keep the view current until
 * FinalizarRegistro or a cancel path clears the stored last-activity name and closes the screen.
 */
package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjTarea;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServicioCambioEstadoActivity extends BaseActivity {

    /**
     * The one task that every view, state change and save path works on. It starts as an empty
     * ObjTarea, and onCreate replaces it with the loaded record.
     */
    private ObjTarea _objTar = new ObjTarea();
    /**
     * Recreates an empty task whenever _objTar is null, for instance after a lookup stored null in
     * it. Callers can therefore dereference the result without checking it.
     */
    private ObjTarea getTarea() {
        if(_objTar == null) {_objTar = new ObjTarea();}
        return _objTar;
    }
    /**
     * Column counts for the state-button grid. MostrarBotonesEstado starts a new row after 3
     * buttons in portrait and after 5 in landscape, and pads the last row with filler buttons up
     * to that count.
     */
    private int NumeroBotonesFilaPortrait = 3;
    private int NumeroBotonesFilaLandscape = 5;
    /**
     * Heights in dp. Tabs are 30 dp, multiplied by the display density (30 × 2.0 = 60 px), and
     * state buttons are 45 dp, converted with TypedValue.
     */
    private int TamañoWidgetPestaña = 30;
    private int TamañoBotonesEstado = 45;
    private Resources res = null;
    /**
     * Tab indexes that match the order in which onCreate adds the service tab and then the
     * observations tab.
     */
    private final int _ixTab_Serv = 0;
    private final int _ixTab_Observ = 1;

    /**
     * True while the task is known to be not pending, meaning it was opened as completed,
     * cancelled or by IdTarea outside the pending list. mStatusChecker compares this flag with the
     * database status to detect a transition and redraw.
     */
    private boolean _ServComplInicial = false;
    private boolean _act_en_pausa = false;
    /**
     * When true, Finalizar, Cancelar and the back key go through a confirmation dialog instead of
     * acting at once.
     */
    private boolean _confAcc = false;
    /**
     * Set by QuitarLastActivity so that a later onResume does not write this screen back into
     * last_activity while it is closing.
     */
    private boolean _cerrarAct = false;
    /**
     * The flags below are read from terminal parameters in onCreate. They restrict destinations to
     * children of the task's site, lock an existing transfer destination, drop the default states,
     * require an entry clock-in and hide the observations tab.
     */
    private boolean _flt_act_trasp_org = false;
    private boolean _Term_TrasNoModDest = false;
    private boolean _estdOblig = false;
    /**
     * Becomes true in onCreate when an employee code or employee identification is configured and
     * the block-without-clock-in parameter is also on.
     */
    private boolean _bloqAccSinFichEmpl = false;
    private boolean _ocultObserv = false;
    /**
     * When true, a pending service keeps its stored start date and time instead of taking the
     * current time when it is opened.
     */
    private boolean _mantenerHoraIniServPend = false;

    /**
     * Request codes that onActivityResult uses to tell apart the destination list, the contact
     * list and the contact editor.
     */
    private static final int rqCode_LActivosTrsp = 1021;
    private static final int rqCode_ListadoSitioContacto = 2302;
    private static final int rqCode_ModSitioContacto = 2303;

    /**
     * Last position accepted by PosicionActualizada. FinalizarRegistro copies latitude, longitude
     * and the GPS flag into the task, so they stay 0 and false if no fix has passed the accuracy
     * check.
     */
    private double gpsUltimaPosicionLatitud = 0;
    private double gpsUltimaPosicionLongitud = 0;
    private float gpsUltimaPosicionPrecision = 0;
    private boolean gpsUltimaPosicionEsGps = false;
    private long gpsUltimaPosicionTimestamp = 0;
    /**
     * Seconds between runs of mStatusChecker. A value of 0 or less leaves the checker at a single
     * run.
     */
    private int _freqSolicitudActualizarPosicionGps = 0;

    /**
     * Password and target state of a password-protected change, held between the button tap and
     * ComprobarPassEstado. _diagPassEstd is the open dialog, or null once it has been closed.
     */
    private String _passAsignEstd = "";
    private int _codEstdPass = 0;
    private Dialog _diagPassEstd = null;


    /**
     * Builds the tabs, reads configuration and resolves which task to show. Then, only when
     * preparado stays true, it draws the task and starts the receivers and the periodic checker.
     * Any exception is logged and leaves the screen partly set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getApp().Log().LogDebug("ServicioCambioEstadoActivity.onCreate.");
            // This must run before setContentView, because Android rejects window features
            // requested after the content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE); //Ocultar el título original de la ventana.
            setContentView(R.layout.servicio_mod_cambioestado);

            // Keeps the display on for the whole life of the screen when the terminal parameter
            // asks for it.
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerEncendidaPantalla)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            res = getResources();
            mTabHost = (TabHost)findViewById(R.id.tabhost);
            mTabHost.setup();
            mTabHost.addTab(mTabHost.newTabSpec("tab_servicio")
                    .setIndicator("Servicio")
                    .setContent(R.id.tbvServicio));
            mTabHost.addTab(mTabHost.newTabSpec("tab_observaciones")
                    .setIndicator("Observ.")
                    .setContent(R.id.tbvObservaciones));
            // Tab 0 gets blue2 and tab 1 gets red3. The heights use the same dp-to-px conversion
            // that MostrarDatosModoNormal repeats after a configuration change.
            mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.color.blue2);
            mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height = (int) (TamañoWidgetPestaña * getResources().getDisplayMetrics().density);
            mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.color.red3);
            mTabHost.getTabWidget().getChildAt(1).getLayoutParams().height = (int) (TamañoWidgetPestaña * getResources().getDisplayMetrics().density);
            // Recolours the Finalizar and Cancelar buttons to match the selected tab, using the
            // drawable tied to each tab id.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    if (tabId.equals("tab_servicio")) {
                        setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarserviciocustom);
                    } else if (tabId.equals("tab_observaciones")) {
                        setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarobservacionescustom);
                    }
                }
            });

            // These values are read only once here. Later changes to the parameters do not reach
            // this screen until it is created again.
            _confAcc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ConfirmAccionesServicio);
            _flt_act_trasp_org = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltActTraspOrigen);
            _Term_TrasNoModDest = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TraspPendNoModifDestino);
            _estdOblig = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_EstadoServcOblig);
            _ocultObserv = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarObservaciones);
            _freqSolicitudActualizarPosicionGps = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FreqSolicitudActualizarPosicionGps);
            _mantenerHoraIniServPend = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerHoraIniServPend);

            // Only the tab view is hidden, so the observations content stays in the layout and the
            // first tab, the service tab, remains the selected one.
            if(_ocultObserv) { mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);}

            // Both buttons are wired once here. Their handlers do nothing for a task that is not
            // pending, because MostrarLDestinos and MostrarLContactos check that first.
            Button btnSitioDestino = (Button) findViewById(R.id.btSitioDestino);
            if (btnSitioDestino != null) {
                btnSitioDestino.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { MostrarLDestinos(); }
                });
            }
            Button btnContacto = (Button) findViewById(R.id.btContacto);
            if (btnContacto != null) {
                btnContacto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarLContactos();
                    }
                });
            }

            // The task is identified either by IdTarea or by the triple Serie, Numero,
            // NumeroServicio, and the intent may carry both forms.
            Bundle extras = null;
            String Serie = "";
            int Numero = 0, NumeroServicio = 0;
            int IdTarea = 0;
            boolean preparado = true;
            if (getIntent() != null) { extras = getIntent().getExtras(); }
            if (extras != null) {
                // IdTarea alone fills the triple from Pda_Tareas.
                if (extras.containsKey("IdTarea")) {
                    IdTarea = extras.getInt("IdTarea");
                    String selectIdTarea = "SELECT Serie, Numero, NumeroServicio FROM Pda_Tareas "
                            + " WHERE IdTarea = " + String.valueOf(IdTarea) + " ";
                    // A null row, or null columns, leave Serie empty and the numbers at 0.
                    rowTable filaIdTarea = _app.dbHelp().ExecuteDataRow(selectIdTarea);
                    if (filaIdTarea != null) {
                        Serie = (!filaIdTarea.IsNull(0) ? filaIdTarea.getString(0) : "");
                        Numero = (!filaIdTarea.IsNull(1) ? filaIdTarea.getInt(1) : 0);
                        NumeroServicio = (!filaIdTarea.IsNull(2) ? filaIdTarea.getInt(2) : 0);
                    }
                }
                // An explicit triple overrides whatever the IdTarea lookup produced. IdTarea is
                // then looked up from the triple only if it was not given. Quotes in Serie are
                // doubled so the SQL literal stays well formed.
                if (extras.containsKey("Serie") && extras.containsKey("Numero") && extras.containsKey("NumeroServicio")) {
                    Serie = extras.getString("Serie");
                    Numero = extras.getInt("Numero");
                    NumeroServicio = extras.getInt("NumeroServicio");
                    if (IdTarea <= 0) {
                        String selectIdTarea = "SELECT IdTarea FROM Pda_Tareas "
                                + " WHERE Serie = '" + String.valueOf(Serie).replace("'", "''") + "' "
                                + "\tAND Numero = " + String.valueOf(Numero) + " "
                                + " \tAND NumeroServicio = " + String.valueOf(NumeroServicio) + " ";
                        rowTable filaIdTarea = _app.dbHelp().ExecuteDataRow(selectIdTarea);
                        if (filaIdTarea != null && !filaIdTarea.IsNull(0)) {
                            IdTarea = filaIdTarea.getInt(0);
                        }
                    }
                }

                // Closes the screen when there is no IdTarea and the triple is empty or
                // non-positive, for example Serie "", Numero 0 and NumeroServicio 0. The status
                // checks below still run, but preparado set to false keeps the display, the
                // receivers and the checker from starting.
                if ((!extras.containsKey("IdTarea") & "".equals(Serie) & (Numero <= 0) & (NumeroServicio <= 0)) == true) {
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.onCreate ParametrosIncompletos (SerieNumero)");
                    QuitarLastActivity();
                    setResult(RESULT_CANCELED);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    System.gc();
                    preparado = false;
                }

                // Pending services can be opened by IdTarea or by the triple. Completed, cancelled
                // or any other services need an IdTarea, otherwise the screen closes.
                if (getApp().dbFunc().esServicioPendiente(Serie, Numero, NumeroServicio)) {
                    if (IdTarea > 0) {
                        _objTar = getApp().dtTareas().getRegistroTarea(IdTarea);
                    } else {
                        _objTar = getApp().dtTareas().getRegistroServicioPendiente(Serie, Numero, NumeroServicio, _mantenerHoraIniServPend);
                    }
                    // _bloqAccSinFichEmpl is still false here on a fresh creation, so the clock-in
                    // check below runs when the parameters turn the block on.
                    boolean flt_bloq_acc_new = false;
                    flt_bloq_acc_new = _bloqAccSinFichEmpl;
                    _bloqAccSinFichEmpl = false;
                    if ((getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0 || getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmplIdentificar))
                            && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloquearAccSinFichajeEmpleado)) {
                        _bloqAccSinFichEmpl = true;
                    }
                    if (flt_bloq_acc_new != _bloqAccSinFichEmpl) {
                        // The screen closes with RESULT_CANCELED when any assigned employee lacks
                        // an entry clock-in, or when the check itself fails. With the message
                        // enabled, the toast names the first employee found without one.
                        if (ComprobarExisteFichajeRecursos(true) == false) {
                            QuitarLastActivity();
                            setResult(RESULT_CANCELED);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                            System.gc();
                            preparado = false;
                        }
                    }
                } else if (getApp().dbFunc().esServicioCompletado(Serie, Numero, NumeroServicio)
                        || getApp().dbFunc().esServicioCancelado(Serie, Numero, NumeroServicio)) {
                    if (IdTarea > 0) {
                        _objTar = getApp().dtTareas().getRegistroTarea(IdTarea);
                        // Marking the task as initially not pending lets mStatusChecker redraw if
                        // the service later shows up as pending.
                        _ServComplInicial = true;
                    } else {
                        getApp().Log().LogDebug("ServicioCambioEstadoActivity.onCreate ParametrosIncompletos (IdTarea Completada)");
                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        System.gc();
                        preparado = false;
                    }
                } else {
                    // Any other status, neither pending nor completed nor cancelled, is handled
                    // like a completed one: it is shown by IdTarea, or else the screen closes.
                    if (IdTarea > 0) {
                        _objTar = getApp().dtTareas().getRegistroTarea(IdTarea);
                        _ServComplInicial = true;
                    } else {
                        getApp().Log().LogDebug("ServicioCambioEstadoActivity.onCreate ParametrosIncompletos (IdTarea)");
                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        System.gc();
                        preparado = false;
                    }
                }
            } else {
                preparado = false;
            }

            if (preparado) {
                // A pending service is prepared for editing here. Its state is refreshed from the
                // stored task, the times are set for a new task, and an opening state may be
                // applied.
                if (getApp().dbFunc().esServicioPendiente(Serie, Numero, NumeroServicio)) {
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.onCreate. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Pendiente:True");
                    // When the task already exists locally, its stored state replaces the one in
                    // the pending record. reset_EstadoCambiado then clears the change mark, so
                    // this copy does not count as a user change.
                    if (getTarea().idInterno > 0) {
                        ObjTarea objTar_aux = getApp().dtTareas().getRegistroTarea(getTarea().idInterno);
                        if (objTar_aux != null) {
                            getTarea().set_Estado(objTar_aux.Estado());
                            getTarea().reset_EstadoCambiado();
                        }
                    }
                    // A task not yet saved starts now, unless _mantenerHoraIniServPend keeps the
                    // start date and time from the pending record.
                    if (getTarea().idInterno <= 0 && _mantenerHoraIniServPend == false) {
                        getTarea().Fecha = new Date();
                        getTarea().HIni = new Date();
                    }
                    // The end time is cleared each time a pending service is opened;
                    // FinalizarRegistro sets it to the moment of saving.
                    getTarea().HFin = new FechaVacia().getDate();

                    // esCancPlanific marks a custom state, with a code above the default codes 0
                    // to 3, for which no state change is recorded yet for this task's RowGuid.
                    boolean esCancPlanific = getTarea().Estado() > 3 && getApp().dbFunc().ExisteCambioEstadoTarea(getTarea().RowGuid, getTarea().Estado()) == false;
                    int cod_estado_apertura = 0;
                    //-Se comprueban las condiciones para cambiar el Estado del servicio si tiene definido un estado de apertura.
                    if (getApp().dbFunc().GrupoEstados_ConApertura(getTarea().GrupoEstados)) {
                        cod_estado_apertura = getApp().dbFunc().GrupoEstados_CodigoEstadoApertura(getTarea().GrupoEstados);
                    }
                    // The opening state is applied only once per task. The group must define it,
                    // the current state must be 0, 3, an unrecorded custom state or the opening
                    // code itself, and no change to the opening code may be recorded. Example:
                    // opening code 7, state 3 and no record for 7, so the task moves to 7 and is
                    // saved.
                    if (cod_estado_apertura > 0
                            && (getTarea().Estado() == 0 || getTarea().Estado() == 3 || esCancPlanific == true || getTarea().Estado() == cod_estado_apertura)
                            && getApp().dbFunc().ExisteCambioEstadoTarea(getTarea().RowGuid, cod_estado_apertura) == false) {
                        // Setting 0 first makes the final assignment a move from 0 to the opening
                        // code, even when the task already held that code.
                        getTarea().set_Estado(0);
                        getTarea().set_Estado(cod_estado_apertura);
                        getApp().dtTareas().GuardarTarea(getTarea());
                        getApp().Log().LogDebug("ServicioCambioEstadoActivity.OnCreate. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Cambio de estado apertura:" + getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                    }
                } else {
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.onCreate. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Pendiente:False");
                }

                // Draws the normal layout first; onConfigurationChanged and
                // onPictureInPictureModeChanged redraw later when the window mode changes.
                MostrarDatosModoNormal();

                // Puts the focus on the date label and scrolls to the top, so the screen opens at
                // its first row rather than at a focused input.
                TextView txtFoco = (TextView)findViewById(R.id.lbFecha);
                if(txtFoco != null) {txtFoco.requestFocus();}
                ScrollView scrollServicio = (ScrollView) findViewById(R.id.scrollServicio);
                if(scrollServicio != null) { scrollServicio.smoothScrollTo(0, 0); }

                // Shows the pending web-service count from envWs before the first broadcast
                // arrives.
                MostrarTransPendientes();
                // From API 34, a receiver for non-system broadcasts must declare whether it is
                // exported, otherwise registerReceiver throws. Older versions use the plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { //API 34
                    registerReceiver(bcReceiverTransPend, new IntentFilter("syrador.ad.cleantec.update_ws_pendientes"), Context.RECEIVER_EXPORTED);
                    registerReceiver(bcReceiverWsGuardado, new IntentFilter("syrador.ad.cleantec.ws_tarea_guardada"), Context.RECEIVER_EXPORTED);
                    registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"), Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(bcReceiverTransPend, new IntentFilter("syrador.ad.cleantec.update_ws_pendientes"));
                    registerReceiver(bcReceiverWsGuardado, new IntentFilter("syrador.ad.cleantec.ws_tarea_guardada"));
                    registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"));
                }
                // The Handler must exist before the first run, because mStatusChecker reschedules
                // itself through mHandler in its finally block.
                mHandler = new Handler();
                iniciarComprobacionPeriodica();
            }

        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.onCreate.", ex); }
    }
    /**
     * Applies the same background resource to both action buttons. The argument is a drawable
     * resource id, whatever its name suggests.
     */
    public void setButtonGuardarAceptarBackgroundColor(int color) {
        ImageButton btnFinalizar = (ImageButton) findViewById(R.id.btFinalizar);
        if (btnFinalizar != null) { btnFinalizar.setBackgroundResource(color); }
        ImageButton btnCancelar = (ImageButton) findViewById(R.id.btCancelar);
        if (btnCancelar != null) { btnCancelar.setBackgroundResource(color);}
    }

    /**
     * Each receiver is unregistered in its own try, so one failure does not skip the rest. Such a
     * failure happens, for example, for receivers never registered because onCreate closed early.
     * The periodic checker is stopped last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try { getApp().Log().LogDebug("ServicioCambioEstadoActivity.onDestroy."); } catch (Exception e) {}
        try { if(bcReceiverTransPend != null) { unregisterReceiver(bcReceiverTransPend); } } catch (Exception e) {}
        try { if(bcReceiverWsGuardado != null) { unregisterReceiver(bcReceiverWsGuardado); } } catch (Exception e) {}
        try { if(bcReceiverPosicActualizada != null) { unregisterReceiver(bcReceiverPosicActualizada); } } catch (Exception e) {}
        detenerComprobacionPeriodica();
    }

    /**
     * Stores this class name as last_activity on every resume, unless QuitarLastActivity has
     * already marked the screen as closing.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            getApp().Log().LogDebug("ServicioCambioEstadoActivity.onResume.");

            //Guardar el nombre de la actividad actual.
            if(_cerrarAct == false) {
                SharedPreferences prefrs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                final SharedPreferences.Editor editor = prefrs.edit();
                editor.putString("last_activity", this.getClass().getSimpleName()).apply();
                editor.commit();
            }

            if (getIntent() != null) {
                String action = getIntent().getAction();
                String type = getIntent().getType();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ServicioCambioEstadoActivity.onResume.", e);
        }
    }

    /**
     * With confirmation on, the back key asks before leaving. An IllegalStateException is dropped
     * without being logged.
     */
    @Override
    public void onBackPressed(){
        try {
            getApp().Log().LogDebug("ServicioCambioEstadoActivity.onBackPressed.");
            if(_confAcc) {
                ConfirmarCancelar();
            } else {
                super.onBackPressed();
            }
        } catch(IllegalStateException ise){
        } catch (Exception ex) {
            getApp().Log().LogError("Error ServicioCambioEstadoActivity.onBackPressed.", ex);
        }
    }
    /**
     * Runs before every close. It clears last_activity, deletes objTarea.ser from the app's
     * private files, and sets _cerrarAct so that onResume cannot store the name again.
     */
    private void QuitarLastActivity() {
        try {
            _cerrarAct = true;
            SharedPreferences prefrs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor editor = prefrs.edit();
            editor.putString("last_activity", "").apply();
            editor.commit();
            //------------------------------------------------------------------------------
            File fichS = getApplicationContext().getFileStreamPath("objTarea.ser");
            if (fichS.exists()) { fichS.delete(); }

        } catch (Exception e) {
            getApp().Log().LogError("Error ServicioCambioEstadoActivity.QuitarLastActivity.", e);
        }
    }
    /**
     * _act_en_pausa is set on every pause. A shared-content intent (ACTION_SEND with a type) is
     * stripped of its action, type and stream, so it is not handled as new content when the screen
     * returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            _act_en_pausa = true;
            getApp().Log().LogDebug("ServicioCambioEstadoActivity.onPause.");

            if (getIntent() != null) {
                //-Se resetea el intent.
                String intentAction = getIntent().getAction();
                String intentType = getIntent().getType();
                if (Intent.ACTION_SEND.equals(intentAction) && intentType != null) {
                    getIntent().setAction("");
                    getIntent().setType("");
                    getIntent().removeExtra(Intent.EXTRA_STREAM);
                }
            }
        } catch (Exception ex) {
            if (_app != null) { _app.Log().LogError("Error ServicioCambioEstadoActivity.onPause.", ex); }
        }
    }
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            getApp().Log().LogDebug("ServicioCambioEstadoActivity.onRestart.");
        } catch (Exception ex) {}
    }

    /**
     * Results are handled only while the task is pending. The destination and contact lists return
     * the chosen row's first column in the "value" extra, which must be numeric before it is
     * parsed.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                if (requestCode == rqCode_LActivosTrsp) {
                    if (resultCode == RESULT_OK) {
                        if ( (data != null) && (data.getStringExtra("value") != null) && (getApp().isNumeric(data.getStringExtra("value")) == true) ) {
                            String strAuxID = data.getStringExtra("value");
                            ComprobarSitioDestino(Integer.parseInt(strAuxID));
                        }
                    }
                } else if (requestCode == rqCode_ListadoSitioContacto) {
                    if (resultCode == RESULT_OK) {
                        if ((data != null) && (getApp().isNumeric(data.getStringExtra("value")) == true)) {
                            String strAuxID = data.getStringExtra("value");
                            ModificarContacto(Integer.parseInt(strAuxID));
                        }
                    }
                    // The contact button is refreshed for any result code from the contact list,
                    // not only RESULT_OK.
                    MostrarContacto();
                } else if (requestCode == rqCode_ModSitioContacto) {
                    // After the contact editor closes with OK or cancel, the contact list opens
                    // again, so choosing and editing contacts loops until the user leaves the list
                    // itself.
                    if(resultCode == RESULT_OK || resultCode == RESULT_CANCELED) { MostrarLContactos(); }
                    MostrarContacto();
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.onActivityResult.", ex); }
    }
    /**
     * setIntent makes getIntent return the newest intent, which onPause and onResume read.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent); setIntent(intent); }

    /**
     * Redraws for the mode the window is now in. Before API 24 picture-in-picture does not exist,
     * so only the normal layout applies. The state grid is rebuilt with the row size of the
     * current orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //API 24
                if (isInPictureInPictureMode()) { //Si está en modo imagen dentro de imagen.
                    //Se muestra el modo de imagen dentro de imagen.
                    MostrarDatosModoPictureInPicture();
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.onConfigurationChanged. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Modo:PictureInPicture");
                } else {
                    //Se muestra el modo normal.
                    MostrarDatosModoNormal();
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.onConfigurationChanged. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Modo:Normal");
                }
            } else {
                MostrarDatosModoNormal();
                getApp().Log().LogDebug("ServicioCambioEstadoActivity.onConfigurationChanged. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Modo:Normal");
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ServicioCambioEstadoActivity.onConfigurationChanged.", ex);
        }
    }
    /**
     * Redraws before calling super, choosing between the two layouts the same way as
     * onConfigurationChanged.
     */
    @Override
    public void onPictureInPictureModeChanged(final boolean isInPictureInPictureMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //API 24
            if (isInPictureInPictureMode) {
                //Se muestra el modo de imagen dentro de imagen.
                MostrarDatosModoPictureInPicture();
            } else {
                // Se muestra el modo normal.
                MostrarDatosModoNormal();
            }
        } else {
            MostrarDatosModoNormal();
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    //Muestra información y opciones para el registro de modo normal.
    private void MostrarDatosModoNormal() {
        try {
            //-Se ajusta la altura de las pestañas.
            if (mTabHost != null) {
                // Restores the tab height that picture-in-picture set to 0: 30 dp times density,
                // for example 30 × 3.0 = 90 px.
                mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height = (int) (TamañoWidgetPestaña * getResources().getDisplayMetrics().density);
                mTabHost.getTabWidget().getChildAt(1).getLayoutParams().height = (int) (TamañoWidgetPestaña * getResources().getDisplayMetrics().density);
            }
            MostrarIdServicio();
            MostrarFecha();
            MostrarHIni();
            MostrarHFin();
            MostrarTipoServicio();
            MostrarRecursos();
            MostrarSitioOrigen();
            MostrarSitioDestino();
            MostrarContacto();
            MostrarObservaciones();
            // Pending tasks get the selectable state grid; all others get a single coloured status
            // button.
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                MostrarBotonesEstado();
            } else {
                MostrarBotonesEstadoCompletado();
            }
            MostrarBotones();
        } catch (Exception ex) { _app.Log().LogError("Error ServicioCambioEstadoActivity.MostrarDatosModoNormal.", ex); }
    }
    //Muestra información y opciones para el registro de modo imagen dentro de imagen.
    private void MostrarDatosModoPictureInPicture() {
        try {
            //-Se ocultan las pestañas.
            if (mTabHost != null) {
                // A height of 0 hides the tab strip without removing the tabs, so
                // MostrarDatosModoNormal can give it back its height.
                mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height = (int)(0 * getResources().getDisplayMetrics().density);
                mTabHost.getTabWidget().getChildAt(1).getLayoutParams().height = (int)(0 * getResources().getDisplayMetrics().density);
            }
            // Picture-in-picture keeps only the service title, the origin site and one state
            // button; everything else is set to GONE.
            MostrarIdServicioPictureInPicture();
            OcultarFecha();
            OcultarHIni();
            OcultarHFin();
            OcultarTipoServicio();
            OcultarRecursos();
            MostrarSitioOrigenPictureInPicture();
            OcultarSitioDestino();
            OcultarContacto();
            OcultarObservaciones();
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                MostrarBotonesEstadoPictureInPicture();
            } else {
                MostrarBotonesEstadoCompletadoPictureInPicture();
            }
            OcultarBotones();
        } catch (Exception ex) { _app.Log().LogError("Error ServicioCambioEstadoActivity.MostrarDatosModoPictureInPicture.", ex); }
    }

    //Muestra el identificador del servicio.
    private void MostrarIdServicio() {
        try {
            TextView titServicio = (TextView) findViewById(R.id.lbServicio);
            if (titServicio != null) {
                titServicio.setVisibility(View.VISIBLE);
                // The title shows the tracking code. Once a service number exists, the line below
                // shows the label followed by Serie-Numero-NumeroServicio, for example A-15-2;
                // otherwise it shows the label alone.
                titServicio.setText(getTarea().CodigoSeguimiento);
            }
            TextView lbWsPendientes = (TextView) findViewById(R.id.lbNumServicio);
            if (lbWsPendientes != null) {
                lbWsPendientes.setVisibility(View.VISIBLE);
                if (getTarea().NumeroServicio > 0) {
                    lbWsPendientes.setText(getString(R.string.lb_numeroServicio) + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio));
                } else {
                    lbWsPendientes.setText(getString(R.string.lb_numeroServicio));
                }
            }

            // txtWs, the pending-transactions line written by MostrarTransPendientes, is made
            // visible again after picture-in-picture hid it.
            TextView txtObserv = (TextView) findViewById(R.id.txtWs);
            if (txtObserv != null) {
                txtObserv.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarIdServicio.", ex); }
    }
    //Muestra el identificador del servicio, en modo imagen dentro de imagen.
    private void MostrarIdServicioPictureInPicture() {
        try {
            TextView titServicio = (TextView) findViewById(R.id.lbServicio);
            if (titServicio != null) {
                titServicio.setVisibility(View.VISIBLE);
            }
            TextView lbWsPendientes = (TextView) findViewById(R.id.lbNumServicio);
            if (lbWsPendientes != null) {
                lbWsPendientes.setVisibility(View.GONE);
            }
            TextView txtObserv = (TextView) findViewById(R.id.txtWs);
            if (txtObserv != null) {
                txtObserv.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarIdServicioPictureInPicture.", ex); }
    }
    //Muestra la fecha del servicio.
    private void MostrarFecha() {
        try {
            TextView lbFecha = (TextView) findViewById(R.id.lbFecha);
            if (lbFecha != null) {
                lbFecha.setVisibility(View.VISIBLE);
                // Two-digit day, two-digit month and four-digit year separated by slashes, with
                // Locale.FRANCE fixed whatever the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                String strDate = dateFormat.format(getTarea().Fecha);
                lbFecha.setText(strDate);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarFecha.", ex); }
    }
    //Oculta la fecha del servicio.
    private void OcultarFecha() {
        try {
            TextView lbFecha = (TextView) findViewById(R.id.lbFecha);
            if (lbFecha != null) {
                lbFecha.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarFecha.", ex); }
    }
    //Muestra la hora de inicio del servicio.
    private void MostrarHIni() {
        try {
            TextView lbHIni = (TextView) findViewById(R.id.lbHIni);
            if (lbHIni != null) {
                lbHIni.setVisibility(View.VISIBLE);
                // Hours on a 24-hour clock, for example 14:05.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                String strDate = dateFormat.format(getTarea().HIni);
                lbHIni.setText(strDate);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarHIni.", ex); }
    }
    //Oculta la hora de inicio del servicio.
    private void OcultarHIni() {
        try {
            TextView lbHIni = (TextView) findViewById(R.id.lbHIni);
            if (lbHIni != null) {
                lbHIni.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarHIni.", ex); }
    }
    //Muestra la hora de finalización del servicio.
    private void MostrarHFin() {
        try {
            TextView lbHFin = (TextView) findViewById(R.id.lbHFin);
            if (lbHFin != null) {
                lbHFin.setVisibility(View.VISIBLE);
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                String strDate = dateFormat.format(getTarea().HFin);
                // A time of exactly 00:00 is shown as empty, so a cleared end time and a real
                // midnight end look the same.
                if (strDate.equals("00:00")) {
                    lbHFin.setText("");
                } else {
                    lbHFin.setText(dateFormat.format(getTarea().HFin));
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarHFin.", ex); }
    }
    //Oculta la hora de finalización del servicio.
    private void OcultarHFin() {
        try {
            TextView lbHFin = (TextView) findViewById(R.id.lbHFin);
            if (lbHFin != null) {
                lbHFin.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarHFin.", ex); }
    }
    //Muestra el tipo de servicio.
    private void MostrarTipoServicio() {
        try {
            TextView lbTipServ = (TextView) findViewById(R.id.lbTipServ);
            if (lbTipServ != null) {
                lbTipServ.setVisibility(View.VISIBLE);
                // The description comes from the service type code through dbFunc.
                lbTipServ.setText(getApp().dbFunc().TipoServicio_Descripcion(getTarea().TipoServicio));
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarTipoServicio.", ex); }
    }
    //Oculta el tipo de servicio.
    private void OcultarTipoServicio() {
        try {
            TextView lbTipServ = (TextView) findViewById(R.id.lbTipServ);
            if (lbTipServ != null) {
                lbTipServ.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarTipoServicio.", ex); }
    }
    //Muestra los recursos del servicio.
    private void MostrarRecursos() {
        // Lists the employees assigned to the service as one comma-separated string.
        String strRecursos = "";
        try {
            TextView txtRecs = (TextView) findViewById(R.id.txtRecursos);
            if (txtRecs != null) {
                txtRecs.setVisibility(View.VISIBLE);
                txtRecs.setText("");

                //-Se obtienen los recursos del servicio.
                String selectSQL = " SELECT R.NumLinea, R.CodigoInterno, E.Codigo, "
                        + "\t( E.Nombre || ' ' || E.Apellidos ) AS Empleado "
                        + " FROM Servicios_Pendientes_Recursos AS R ";
                selectSQL += " INNER JOIN Empleados AS E ON E.CodigoInterno = R.CodigoInterno ";
                selectSQL += " WHERE R.Serie = '" + String.valueOf(getTarea().Serie).replace("'", "''") + "' ";
                selectSQL += " \tAND R.Numero = " + String.valueOf(getTarea().Numero) + " ";
                selectSQL += " \tAND R.NumeroServicio = " + String.valueOf(getTarea().NumeroServicio) + " ";
                selectSQL += "\tAND R.TipoLinea = " + String.valueOf(12);
                selectSQL += " ORDER BY R.NumLinea ASC ";
                String[][] recursos = getApp().dbHelp().ExecuteDataTable(selectSQL);
                if (recursos != null) {
                    int columnaNombreEmpleado = 3;
                    // The loop starts at index 1, so row 0 of the result is skipped. Names are
                    // joined with a bare comma, for example "Name1,Name2", and a null result
                    // leaves the field empty.
                    for (int ix = 1; ix < recursos.length; ix++) {
                        String nombreEmpleado = String.valueOf(recursos[ix][columnaNombreEmpleado]);
                        if (strRecursos.length() > 0) {
                            strRecursos += "," + nombreEmpleado;
                        } else {
                            strRecursos = nombreEmpleado;
                        }
                    }
                }
                txtRecs.setText(strRecursos);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarRecursos.", ex); }
    }
    //Oculta los recursos del servicio.
    private void OcultarRecursos() {
        try {
            TextView txtRecs = (TextView) findViewById(R.id.txtRecursos);
            if (txtRecs != null) {
                txtRecs.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarRecursos.", ex); }
    }
    //Comprueba mediante un fichaje de entrada, que se puede acceder al servicio.
    private boolean ComprobarExisteFichajeRecursos(boolean mostrarMsg) {
        // Returns true only when every assigned employee has an entry clock-in, which includes the
        // case of no assigned employees at all. The first employee without one returns false. A
        // null table or any exception also returns false.
        try {
            //-Se obtienen los recursos del servicio.
            String selectSQL = " SELECT R.NumLinea, R.CodigoInterno, E.Codigo, "
                    + "\t( E.Nombre || ' ' || E.Apellidos ) AS Empleado "
                    + " FROM Servicios_Pendientes_Recursos AS R ";
            selectSQL += " INNER JOIN Empleados AS E ON E.CodigoInterno = R.CodigoInterno ";
            selectSQL += " WHERE R.Serie = '" + String.valueOf(getTarea().Serie).replace("'", "''") + "' ";
            selectSQL += " \tAND R.Numero = " + String.valueOf(getTarea().Numero) + " ";
            selectSQL += " \tAND R.NumeroServicio = " + String.valueOf(getTarea().NumeroServicio) + " ";
            selectSQL += "\tAND R.TipoLinea = " + String.valueOf(12);
            selectSQL += " ORDER BY R.NumLinea ASC ";
            String[][] recursos = getApp().dbHelp().ExecuteDataTable(selectSQL);
            if (recursos != null) {
                int columnaCodigoInterno = 1, columnaNombreEmpleado = 3;
                for (int ix = 1; ix < recursos.length; ix++) {
                    // Column 1 holds the employee's CodigoInterno. A non-numeric value throws, and
                    // the method ends in its false result.
                    int codigoInterno = Integer.valueOf(recursos[ix][columnaCodigoInterno]);
                    String nombreEmpleado = String.valueOf(recursos[ix][columnaNombreEmpleado]);
                    if (getApp().dbFunc().HayFichajeEntradaEmpleado(codigoInterno) == false) {
                        if (mostrarMsg) {
                            getApp().myToast(getString(R.string.msg_acceso_bloqueado_no_regsitrado_fichaje_para_empleado) + " " + nombreEmpleado);
                        }
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.ComprobarExisteFichajeRecursos.", ex); }
        return false;
    }
    //Muestra el origen del traspaso.
    private void MostrarSitioOrigen() {
        try {
            TextView lbSitioOrigen = (TextView) findViewById(R.id.lbSitioOrigen);
            if (lbSitioOrigen != null) {
                lbSitioOrigen.setVisibility(View.VISIBLE);
                //buttons.
                ImageButton ibtnMapaOrigen = (ImageButton) findViewById(R.id.btMapaOrigen);
                if (ibtnMapaOrigen != null) ibtnMapaOrigen.setVisibility(View.GONE);


                // The task's own site takes priority. Only when idSitio is 0 is the transfer's
                // origin used, and it is then copied into idSitio, so later calls and
                // FinalizarRegistro see it as the task's site.
                int IdSitioOrigen = 0;
				//Se comprueba el parametro del sitio del servicio.
                if (getTarea().idSitio != 0) {IdSitioOrigen = getTarea().idSitio;}
				//Se utiliza el sitio de origen del traspaso.
                else if(getTarea().objTraspAct != null && getTarea().objTraspAct.CodigoOrigen > 0) {
                    getTarea().idSitio = getTarea().objTraspAct.CodigoOrigen;
                    IdSitioOrigen = getTarea().idSitio;
                }

                // Negative ids, which FinalizarRegistro maps through Get_IdNewSite, show no
                // description here.
                if (IdSitioOrigen > 0) {
                    if(ibtnMapaOrigen != null) {
                        // The map button appears only for sites with GPS coordinates or a valid
                        // address, the two sources ObtenerURLGoogleMaps can build a link from.
                        if (getApp().dbFunc().Sitio_ConCoordenadasGps(IdSitioOrigen) || getApp().dbFunc().Sitio_ConDireccionValida(IdSitioOrigen)) {
                            ibtnMapaOrigen.setVisibility(View.VISIBLE);
                            ibtnMapaOrigen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) { CrearDialogoMapa("origen"); }
                            });
                        }
                    }

                    //-Se obtiene la descripción del sitio de origen del servicio.
                    String txtOrigen = getApp().dbFunc().Sitio_Descripcion(IdSitioOrigen);
                    //-Se comprueban las líneas con la descripción del origen.
                    if (txtOrigen.length() > 35) {
                        try {
                            // Descriptions over 35 characters get a label 50 dp tall, with +0.5f
                            // rounding: 50 × 1.5 + 0.5 = 75.5, stored as 75. A shorter text does
                            // not reset the height.
                            int pixels = (int) (50 * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
                            ViewGroup.LayoutParams params = lbSitioOrigen.getLayoutParams();
                            params.height = pixels;
                            lbSitioOrigen.setLayoutParams(params);
                        } catch (Exception e) {}
                    }
                    lbSitioOrigen.setText(txtOrigen);
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarSitioOrigen.", ex); }
    }
    //Muestra el origen del traspaso, en modo imagen dentro de imagen.
    private void MostrarSitioOrigenPictureInPicture() {
        try {
            TextView lbSitioOrigen = (TextView) findViewById(R.id.lbSitioOrigen);
            if (lbSitioOrigen != null) {
                lbSitioOrigen.setVisibility(View.VISIBLE);

                // Uses the same site choice as MostrarSitioOrigen, including copying the
                // transfer's origin into idSitio, but shows no map button.
                int IdSitioOrigen = 0;
                //-Se comprueba el parametro del sitio del servicio.
                if (getTarea().idSitio != 0) {IdSitioOrigen = getTarea().idSitio;}
                //-Se utiliza el sitio de origen del traspaso.
                else if(getTarea().objTraspAct != null && getTarea().objTraspAct.CodigoOrigen > 0) {
                    getTarea().idSitio = getTarea().objTraspAct.CodigoOrigen;
                    IdSitioOrigen = getTarea().idSitio;
                }

                if (IdSitioOrigen > 0) {
                    //-Se obtiene la descripción del sitio de origen del servicio.
                    String txtOrigen = getApp().dbFunc().Sitio_Descripcion(IdSitioOrigen);
                    //-Se comprueban las líneas con la descripción del origen.
                    if (txtOrigen.length() > 35) {
                        try {
                            int pixels = (int) (50 * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
                            ViewGroup.LayoutParams params = lbSitioOrigen.getLayoutParams();
                            params.height = pixels;
                            lbSitioOrigen.setLayoutParams(params);
                        } catch (Exception e) {}
                    }
                    lbSitioOrigen.setText(txtOrigen);
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarSitioOrigenPictureInPicture.", ex); }
    }
    //Oculta el origen del traspaso.
    private void OcultarSitioOrigen() {
        // Hides both the origin label and its map button.
        try {
            TextView lbSitioOrigen = (TextView) findViewById(R.id.lbSitioOrigen);
            if (lbSitioOrigen != null) {
                lbSitioOrigen.setVisibility(View.GONE);
            }
            //buttons.
            ImageButton ibtnMapaOrigen = (ImageButton) findViewById(R.id.btMapaOrigen);
            if (ibtnMapaOrigen != null) ibtnMapaOrigen.setVisibility(View.GONE);
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarSitioOrigen.", ex); }
    }
    //Asigna un sitio como destino.
    private void ComprobarSitioDestino(Integer IdSitio) {
        try {
            // Null, 0, a task without a transfer, or a locked destination end the call without any
            // message.
            if(IdSitio == null) { return; }
            if(IdSitio == 0) { return; }
            if(getTarea().objTraspAct == null) { return; }
            // With the no-modify parameter on, a numbered service whose transfer already has a
            // different destination keeps it. Example: destination 40 is set and site 52 is
            // chosen, so the call returns. Choosing 40 again passes through.
            if(_Term_TrasNoModDest && getTarea().NumeroServicio > 0 && getTarea().objTraspAct.CodigoDestino > 0 && getTarea().objTraspAct.CodigoDestino != IdSitio) {
                return;
            }
            if( (IdSitio != null) && (IdSitio != 0) ) {
                // Only sites accepted by EsSitio_RegistroPadre become destinations. The transfer
                // is saved at once, before the service itself is saved.
                if(getApp().dbFunc().EsSitio_RegistroPadre(IdSitio) == false) {
                    getApp().myToast(R.string.msg_destino_no_valido);
                } else {
                    getTarea().objTraspAct.CodigoDestino = IdSitio;
                    getApp().dtTraspAct().GuardarTraspaso(getTarea().objTraspAct);
                    MostrarSitioDestino();
                }
            }
        } catch (Exception ex) { if (_app != null) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.ComprobarSitioDestino.", ex); } }
    }
    //Muestra el destino del traspaso.
    private void MostrarSitioDestino() {
        try {
            Button btnSitioDestino = (Button) findViewById(R.id.btSitioDestino);
            if (btnSitioDestino != null) {
                // The button is reset to the destination label and hidden, then shown again only
                // when the task has a transfer. Without a destination code it keeps the label
                // text.
                btnSitioDestino.setVisibility(View.VISIBLE);
                btnSitioDestino.setText(getResources().getString(R.string.lb_destino));
                if (btnSitioDestino != null) btnSitioDestino.setVisibility(View.GONE);
                //buttons.
                ImageButton ibtnMapaDestino = (ImageButton) findViewById(R.id.btMapaDestino);
                if (ibtnMapaDestino != null) ibtnMapaDestino.setVisibility(View.GONE);


                if(getTarea().objTraspAct != null) {
                    btnSitioDestino.setVisibility(View.VISIBLE);
                    if (getTarea().objTraspAct.CodigoDestino > 0) {
                        if(ibtnMapaDestino != null) {
                            // The destination map button follows the same rule as the origin one,
                            // using the destination code.
                            if (getApp().dbFunc().Sitio_ConCoordenadasGps(getTarea().objTraspAct.CodigoDestino) || getApp().dbFunc().Sitio_ConDireccionValida(getTarea().objTraspAct.CodigoDestino)) {
                                ibtnMapaDestino.setVisibility(View.VISIBLE);
                                ibtnMapaDestino.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) { CrearDialogoMapa("destino"); }
                                });
                            }
                        }

                        //-Se obtiene la descripción del sitio de destino del traspaso.
                        String txtDestino = getApp().dbFunc().Sitio_Descripcion(getTarea().objTraspAct.CodigoDestino);
                        //-Se comprueban las líneas con la descripción del destino.
                        if (txtDestino.length() > 35) {
                            try {
                                int pixels = (int) (50 * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
                                ViewGroup.LayoutParams params = btnSitioDestino.getLayoutParams();
                                params.height = pixels;
                                btnSitioDestino.setLayoutParams(params);
                            } catch (Exception e) {}
                        }
                        btnSitioDestino.setText(txtDestino);
                    }
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarSitioDestino.", ex); }
    }
    //Oculta el destino del traspaso.
    private void OcultarSitioDestino() {
        try {
            Button btnSitioDestino = (Button) findViewById(R.id.btSitioDestino);
            if (btnSitioDestino != null) {
                btnSitioDestino.setVisibility(View.GONE);
            }
            //buttons.
            ImageButton ibtnMapaDestino = (ImageButton) findViewById(R.id.btMapaDestino);
            if (ibtnMapaDestino != null) ibtnMapaDestino.setVisibility(View.GONE);
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarSitioDestino.", ex); }
    }
    //Lista de sitios para seleccionar el destino del servicio.
    public void MostrarLDestinos() {
        try {
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio) == false) { return; }

            String selectSQL = "";
            String sWhere = "";
            String sOrder = "";


            // With the origin filter on and a site set, only transferable sites whose
            // RegistroPadre is the task's site are offered. Otherwise every transferable site is
            // offered, ordered by code.
            if (_flt_act_trasp_org && getTarea().idSitio > 0) {
                sWhere = " SELECT ST.CodigoInterno, ST.Codigo, ST.Descripcion, "
                        + "  ST.CodigoZona, ST.CodigoTipo, ST.CodigoAmbito "
                        + " FROM Sitios ST "
                        + " INNER JOIN TiposSitios TS ON TS.Codigo = ST.CodigoTipo "
                        + " WHERE TS.Traspasable = 1 "
                        + " AND ST.RegistroPadre = " + String.valueOf(getTarea().idSitio) + "";
            } else {
                sWhere = " SELECT ST.CodigoInterno, ST.Codigo, ST.Descripcion, "
                        + "  ST.CodigoZona, ST.CodigoTipo, ST.CodigoAmbito "
                        + " FROM Sitios ST "
                        + " INNER JOIN TiposSitios TS ON TS.Codigo = ST.CodigoTipo "
                        + " WHERE TS.Traspasable = 1 ";
            }
            //-sOrderBy.
            sOrder = " ORDER BY ST.Codigo ";
            //--------------------------------------------------------------------------------------------------
            selectSQL = sWhere + sOrder;

            // Column 0 of the query, CodigoInterno, is the value field. It comes back as "value"
            // under rqCode_LActivosTrsp and is passed to ComprobarSitioDestino.
            Intent intentTraspSelSitio = new Intent(this, ActivityLTabla.class);
            intentTraspSelSitio.putExtra("sql", selectSQL);
            intentTraspSelSitio.putExtra("titulo", getResources().getString(R.string.lb_destino));
            intentTraspSelSitio.putExtra("tabla", "Sitios");
            intentTraspSelSitio.putExtra("valuefield", 0);
            intentTraspSelSitio.putExtra("cols_width", "0;1.4;2.8");
            startActivityForResult(intentTraspSelSitio, rqCode_LActivosTrsp);

        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarLDestinos.", ex); }
    }

    //Muestra el contacto del sitio indicado.
    private void MostrarContacto() {
        try {
            Button btnContacto = (Button) findViewById(R.id.btContacto);
            if (btnContacto != null) {
                // The contact button is shown only when contacts may be loaded or modified.
                // Without a main contact it keeps whatever text it had.
                if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ModificarSitiosContactos) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosContactos)) ) {
                    btnContacto.setVisibility(View.VISIBLE);
                    int cod_contacto_ppal = getApp().dbFunc().Sitio_Contacto_Principal(getTarea().idSitio);
                    if(cod_contacto_ppal > 0) {
                        btnContacto.setText( getApp().dbFunc().Sitio_Contacto_Nombre(getTarea().idSitio, cod_contacto_ppal) );
                    }
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarContacto.", ex); }
    }
    //Oculta el contacto del sitio indicado.
    private void OcultarContacto() {
        try {
            Button btnContacto = (Button) findViewById(R.id.btContacto);
            if (btnContacto != null) {
                btnContacto.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarContacto.", ex); }
    }

    //Muestra las observaciones del servicio.
    private void MostrarObservaciones() {
        try {
            TextView txtObserv = (TextView) findViewById(R.id.txtObserv);
            if (txtObserv != null) {
                txtObserv.setVisibility(View.VISIBLE);
                // txtObserv is an editable field; FinalizarRegistro reads its text back into
                // Observaciones.
                txtObserv.setText(getTarea().Observaciones);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarObservaciones.", ex); }
    }
    //Oculta las observaciones del servicio.
    private void OcultarObservaciones() {
        try {
            TextView txtObserv = (TextView) findViewById(R.id.txtObserv);
            if (txtObserv != null) txtObserv.setVisibility(View.GONE);
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarObservaciones.", ex); }
    }

    /**
     * Builds the state list for the task. Each entry holds a code, a label, the colour text, the
     * first time the state was reached and whether it is the current state. Returns null when the
     * task has no service type, and on any error.
     */
    private List<ServicioEstadoFecha> ListadoEstados(boolean control_permisos) {
        try {
            if(getTarea().TipoServicio <= 0) { return null; }

            List<ServicioEstadoFecha> listado = new ArrayList<ServicioEstadoFecha>();
            int codEstdActual = getTarea().Estado();
            //---------------------------------------------------

            String selectSQL = "";
            //Si hay un grupo de estados asignado al servicio.
            if (getTarea().GrupoEstados > 0) {
                // EstadosPermitidos returns a comma-separated list of codes reachable from the
                // current state; an empty string means no restriction.
                String estdPermitidosChain = getApp().dbFunc().EstadosPermitidos(getTarea().GrupoEstados, codEstdActual);
                if (_estdOblig == false) {
                    if (getApp().dbFunc().GrupoEstadosObligatorio(getTarea().GrupoEstados) == false) {
                        if (estdPermitidosChain.equals("")) {
                            String lb_planificado = getResources().getString(R.string.lb_planificado).replace("'", "''");
                            String lb_completado = getResources().getString(R.string.lb_completado).replace("'", "''");
                            String lb_cancelado = getResources().getString(R.string.lb_cancelado).replace("'", "''");
                            String lb_pendiente = getResources().getString(R.string.lb_pendiente).replace("'", "''");
                        }
                    }
                }
                //-Se obtienen los estados del grupo de estados.
                selectSQL = "SELECT E.CodigoEstado, E.Estado, E.Color "
                        + " FROM GruposEstados_Estados AS E "
                        + " WHERE E.CodigoGrupo = " + String.valueOf(getTarea().GrupoEstados);
                // The allowed-state filter applies only when control_permisos is false. Both
                // callers here pass true, so every state of the group is listed and permissions
                // are checked when a button is tapped.
                if (!estdPermitidosChain.equals("") && control_permisos == false) {
                    selectSQL += " AND E.CodigoEstado IN ( " + estdPermitidosChain + " ) ";
                }
                selectSQL += " ORDER BY Orden, CodigoEstado, Estado ";
            //Si NO hay un grupo de estados asignado al servicio.
            } else {
                //-Se obtienen los estados por defecto.
                selectSQL = "";
                // Without a group, the default codes 0 to 3 (labels lb_planificado, lb_completado,
                // lb_cancelado and lb_pendiente) are added first. They are left out only when
                // states are obligatory and the service type defines its own. Type states always
                // add codes above 3, and quotes in the labels are doubled for SQL.
                if (_estdOblig == false || getApp().dbFunc().TipoServicio_ConEstados(getTarea().TipoServicio) == false) {
                    selectSQL += " SELECT 0 AS CodigoEstado, '" + getResources().getString(R.string.lb_planificado).replace("'", "''") + "' AS Estado, '' AS Color "
                            + " UNION "
                            + " SELECT 1 AS CodigoEstado, '" + getResources().getString(R.string.lb_completado).replace("'", "''") + "' AS Estado, '' AS Color "
                            + " UNION "
                            + " SELECT 2 AS CodigoEstado, '" + getResources().getString(R.string.lb_cancelado).replace("'", "''") + "' AS Estado, '' AS Color "
                            + " UNION "
                            + " SELECT 3 AS CodigoEstado, '" + getResources().getString(R.string.lb_pendiente).replace("'", "''") + "' AS Estado, '' AS Color "
                            + " UNION ";
                }
                selectSQL += " SELECT CodigoEstado, Estado, '' AS Color "
                        + " FROM TiposServicios_Estados "
                        + " WHERE CodigoTipoServicio = " + String.valueOf(getTarea().TipoServicio)
                        + "   AND CodigoEstado > 3 "
                        + " ORDER BY CodigoEstado, Estado ";
            }
            String[][] estados = getApp().dbHelp().ExecuteDataTable(selectSQL);
            if(estados != null) {
                int iCodigoEstado = 0, iEstado = 1, iColor = 2;
                // Row 0 is skipped. The columns are code, label and colour, in query order.
                for (int ix = 1; ix < estados.length; ix++) {
                    ServicioEstadoFecha servEstdFecha = new ServicioEstadoFecha();
                    servEstdFecha.codigoEstado = Integer.valueOf(estados[ix][iCodigoEstado]);
                    servEstdFecha.descripcionEstado = String.valueOf(estados[ix][iEstado]);
                    servEstdFecha.colorEstado = String.valueOf(estados[ix][iColor]);
                    servEstdFecha.fechaEstado = new FechaVacia().getDate();

                    // For a stored task, the earliest FechaHora recorded for this state code
                    // becomes its time. Otherwise the empty date stays, which the buttons show as
                    // no time.
                    if (getTarea().idInterno > 0) {
                        //-Se comprueba la fecha-hora del cambio de estado.
                        selectSQL = " SELECT FechaHora FROM PDA_Tareas_CambioEstado "
                                + " WHERE RowGuid = '" + getTarea().RowGuid + "' "
                                + " AND CodigoEstado = " + String.valueOf(servEstdFecha.codigoEstado)
                                + "   ORDER BY FechaHora LIMIT 1 ";
                        Date dFecha = getApp().dbHelp().ExecuteScalar_Date(selectSQL, new FechaVacia().getDate());
                        if(dFecha != null && dFecha.after(new FechaVacia().getDate())){
                            servEstdFecha.fechaEstado = dFecha;
                        }
                    }
                    // The entry whose code equals the task's current state is marked active.
                    if (servEstdFecha.codigoEstado == codEstdActual) {servEstdFecha.activo = true;}
                    listado.add(servEstdFecha);
                }
            }
            return listado;
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.ListadoEstados.", ex); }
        return null;
    }
    /**
     * Row model for one state. fechaEstado defaults to the empty date, so a state never reached
     * shows no time.
     */
    private class ServicioEstadoFecha {
        int codigoEstado = 0;
        String descripcionEstado = "";
        String colorEstado = "";
        Date fechaEstado = new FechaVacia().getDate();
        boolean activo = false;
    }

    //Muestra los botones de estados del servicio pendientes.
    private void MostrarBotonesEstado() {
        // Rebuilds the grid from scratch on every call. It creates one button per state, in rows
        // of 3 in portrait or 5 in landscape, and adds filler buttons so the last row keeps equal
        // widths.
        try {
            LinearLayout ly = (LinearLayout) findViewById(R.id.lyEstados);
            List<LinearLayout> arrLy = new ArrayList<>();
            if (ly != null) {
                //-Se limpia el contenedor.
                ly.removeAllViews();

                //-Se obtiene la orientación original de la pantalla.
                int orientation = getResources().getConfiguration().orientation;

                //Se recorren los estados.
                int numBoton = -1, numFila = -1;
                List<ServicioEstadoFecha> listadoEstados = ListadoEstados(true);
                for (ServicioEstadoFecha estado : listadoEstados) {
                    //-Se crea el objeto botón.
                    Button btnEstd = new Button(this);
                    numBoton++;

                    // A width of 0 with weight 5 gives every button in a row an equal share; the
                    // height is 45 dp.
                    int btWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int btHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TamañoBotonesEstado, getResources().getDisplayMetrics());
                    btnEstd.setLayoutParams(new LinearLayout.LayoutParams(btWidth, btHeight, 5.0f));
                    btnEstd.setGravity(Gravity.CENTER);
                    int btClrPaddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, getResources().getDisplayMetrics());
                    int btClrPaddingHoz = 0;
                    btnEstd.setPadding(btClrPaddingVer, btClrPaddingHoz, 0, 0);

                    //-Se configura el texto.
                    String estdButtonText = "";
                    // States already reached show their time above the label. Others keep an empty
                    // first line, so every button has two lines.
                    if(estado.fechaEstado.after(new FechaVacia().getDate())) {
                        estdButtonText = new SimpleDateFormat("HH:mm").format(estado.fechaEstado) + "\r\n" + estado.descripcionEstado;
                    } else {
                        estdButtonText += "\r\n" + estado.descripcionEstado;
                    }
                    btnEstd.setText(estdButtonText);
                    btnEstd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    btnEstd.setTextColor(getResources().getColor(R.color.black));

                    // The hint carries the state code, which the click handler parses back.
                    btnEstd.setHint(String.valueOf(estado.codigoEstado));

                    //-Se configura el color del botón.
                    boolean btnEstdColorOk = false;
                    GradientDrawable baseDrawable = new GradientDrawable();
                    baseDrawable.setStroke(5, 0); //Define una línea de contorno transparente.
                    // Only the current state uses its own colour, and only when colorEstado has
                    // exactly three comma-separated parts: "255,140,0" gives Color.rgb(255, 140,
                    // 0). Every other button is light grey with white text. A non-numeric part
                    // throws and stops the rebuild in the catch.
                    if (estado.activo) {
                        if(!TextUtils.isEmpty(estado.colorEstado)) {
                            String[] arrColores = estado.colorEstado.split(",");
                            if (arrColores.length == 3) { //Tiene el color en formato rgb.
                                baseDrawable.setColor(Color.rgb(Integer.parseInt(arrColores[0]), Integer.parseInt(arrColores[1]), Integer.parseInt(arrColores[2])));
                                btnEstdColorOk = true;
                            }
                        }
                    }
                    if (!btnEstdColorOk) {
                        btnEstd.setTextColor(getResources().getColor(R.color.white));
                        baseDrawable.setColor(getResources().getColor(R.color.light_grey));
                    }
                    btnEstd.setBackground(baseDrawable);


                    // numBoton counts the buttons in the current row. Trace for 5 states in
                    // portrait: the first three go to row 0 at numBoton 0, 1 and 2. The fourth
                    // reaches 3, opens row 1 and resets to 0, and the fifth is 1. In an
                    // orientation that is neither portrait nor landscape, only one row is ever
                    // created.
                    if(numFila < 0 || (numBoton >= NumeroBotonesFilaPortrait && orientation == Configuration.ORIENTATION_PORTRAIT) || (numBoton >= NumeroBotonesFilaLandscape && orientation == Configuration.ORIENTATION_LANDSCAPE) ) {
                        numFila++;
                        if( (numBoton >= NumeroBotonesFilaPortrait && orientation == Configuration.ORIENTATION_PORTRAIT) || (numBoton >= NumeroBotonesFilaLandscape && orientation == Configuration.ORIENTATION_LANDSCAPE) ) {
                            numBoton = 0;
                        }

                        LinearLayout linearLayout = new LinearLayout(this);
                        // Each row fills the width, with a 1 dp gap below it.
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
                        linearLayout.setLayoutParams(linearLayoutParams);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        ly.addView(linearLayout);

                        arrLy.add(linearLayout);
                    }
                    (arrLy.get(numFila)).addView(btnEstd);

                    btnEstd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A tap is ignored once the service is no longer pending, or when
                                // the chosen state equals the current one.
                                if (getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                                    int estdAct = getTarea().Estado();
                                    Button btnEstdHint = (Button)v;
                                    int estdNuevo = Integer.parseInt(btnEstdHint.getHint().toString());
                                    if (estdAct != estdNuevo) {
                                        String strEstdsPermitidos = getApp().dbFunc().EstadosPermitidos(getTarea().GrupoEstados, estdAct);
                                        boolean estdPermitido = true;
                                        // With a non-empty allowed list, the new code must match
                                        // one entry after trimming: list "4, 6" and a tap on 6
                                        // give a match. An empty list allows any state.
                                        if (TextUtils.isEmpty(strEstdsPermitidos)==false) {
                                            estdPermitido = false;
                                            String[] estdsPermitidos = strEstdsPermitidos.split(",");
                                            for (int ixPerm = 0; ixPerm < estdsPermitidos.length; ixPerm++) {
                                                if (estdsPermitidos[ixPerm].trim().compareTo(String.valueOf(estdNuevo)) == 0) {estdPermitido = true;}
                                            }
                                        }
                                        if (estdPermitido) {
                                            String passwordOblig = getApp().dbFunc().PassAsignarEstado(getTarea().GrupoEstados, estdNuevo);
                                            // States without a password are applied and saved at
                                            // once, and the grid is rebuilt to move the highlight
                                            // and the times. For a state with a password, the
                                            // target is stored in _codEstdPass and the dialog
                                            // opens.
                                            if(passwordOblig.equals("")) {
                                                getTarea().set_Estado(estdNuevo);
                                                if (getTarea().EstadoCambiado()) {
                                                    getApp().dtTareas().GuardarTarea(getTarea());
                                                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.btnEstd.OnClick. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Cambio de estado manual:" + getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                                                    MostrarBotonesEstado();

                                                }
                                            } else {
                                                _passAsignEstd = passwordOblig;
                                                _codEstdPass = estdNuevo;
                                                DialogoPasswordEstado();
                                            }
                                        } else {
                                            getApp().myToast(R.string.msg_estado_no_permitido);
                                        }
                                    }
                                }
                            } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.btnEstd (Click).", ex); }
                        }
                    });
                }


                //-Se rellena la fila actual con contenedores vacios.
                int numColumnas = 0;
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    numColumnas = NumeroBotonesFilaPortrait;
                } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    numColumnas = NumeroBotonesFilaLandscape;
                }

                // Pads the last row. With numBoton 1 and 3 columns, the loop runs once (ix 1) and
                // adds one filler, giving 3 cells. A full row (numBoton 2) or an empty list
                // (numBoton -1) adds none.
                if( (numBoton >= 0) && (numBoton < (numColumnas - 1)) ) {
                    for (int ix = numBoton; ix < (numColumnas - 1); ix++) {
                        // Fillers copy the size and grey look of the state buttons but carry no
                        // hint and no click handler.
                        Button btn = new Button(this);
                        int btnDummyWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                        int btnDummyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TamañoBotonesEstado, getResources().getDisplayMetrics());
                        btn.setLayoutParams(new LinearLayout.LayoutParams(btnDummyWidth, btnDummyHeight, 5.0f));
                        btn.setGravity(Gravity.CENTER);
                        int btnDummyPaddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, getResources().getDisplayMetrics());
                        int btnDummyPaddingHoz = 0;
                        btn.setPadding(btnDummyPaddingVer, btnDummyPaddingHoz, 0, 0);
                        //-Se configura el texto.
                        btn.setText("\r\n");
                        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        btn.setTextColor(getResources().getColor(R.color.black));
                        //-Se configura el color del botón.
                        GradientDrawable baseDrawable = new GradientDrawable();
                        baseDrawable.setStroke(5, 0); //Define una línea de contorno transparente.
                        btn.setTextColor(getResources().getColor(R.color.white));
                        baseDrawable.setColor(getResources().getColor(R.color.light_grey));
                        btn.setBackground(baseDrawable);
                        (arrLy.get(numFila)).addView(btn);
                    }
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarBotonesEstado.", ex); }
    }
    //Muestra un botón con información del servicio pendiente, en modo imagen dentro de imagen.
    private void MostrarBotonesEstadoPictureInPicture() {
        try {
            LinearLayout ly = (LinearLayout) findViewById(R.id.lyEstados);
            if (ly != null) {
                //-Se limpia el contenedor.
                ly.removeAllViews();

                //Se recorren los estados.
                List<ServicioEstadoFecha> listadoEstados = ListadoEstados(true);
                for (ServicioEstadoFecha estado : listadoEstados) {
                    if(estado.activo) {
                        //-Se crea el objeto botón.
                        Button btnEstd = new Button(this);

                        int btWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                        int btHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TamañoBotonesEstado, getResources().getDisplayMetrics());
                        btnEstd.setLayoutParams(new LinearLayout.LayoutParams(btWidth, btHeight, 5.0f));
                        btnEstd.setGravity(Gravity.CENTER);
                        int btClrPaddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, getResources().getDisplayMetrics());
                        int btClrPaddingHoz = 0;
                        btnEstd.setPadding(btClrPaddingVer, btClrPaddingHoz, 0, 0);

                        //-Se configura el texto.
                        String estdButtonText = "";
                        if(estado.fechaEstado.after(new FechaVacia().getDate())) {
                            estdButtonText = new SimpleDateFormat("HH:mm").format(estado.fechaEstado) + "\r\n" + estado.descripcionEstado;
                        } else {
                            estdButtonText += "\r\n" + estado.descripcionEstado;
                        }
                        btnEstd.setText(estdButtonText);
                        btnEstd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        btnEstd.setTextColor(getResources().getColor(R.color.black));

                        btnEstd.setHint(String.valueOf(estado.codigoEstado));

                        //-Se configura el color del botón.
                        boolean btnEstdColorOk = false;
                        GradientDrawable baseDrawable = new GradientDrawable();
                        baseDrawable.setStroke(5, 0); //Define una línea de contorno transparente.
                        if (estado.activo) {
                            if(!TextUtils.isEmpty(estado.colorEstado)) {
                                String[] arrColores = estado.colorEstado.split(",");
                                if (arrColores.length == 3) { //Tiene el color en formato rgb.
                                    baseDrawable.setColor(Color.rgb(Integer.parseInt(arrColores[0]), Integer.parseInt(arrColores[1]), Integer.parseInt(arrColores[2])));
                                    btnEstdColorOk = true;
                                }
                            }
                        }
                        if (!btnEstdColorOk) {
                            btnEstd.setTextColor(getResources().getColor(R.color.white));
                            baseDrawable.setColor(getResources().getColor(R.color.light_grey));
                        }
                        btnEstd.setBackground(baseDrawable);

                        LinearLayout linearLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
                        linearLayout.setLayoutParams(linearLayoutParams);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        ly.addView(linearLayout);

                        linearLayout.addView(btnEstd);
                        break;
                    }
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarBotonesEstadoPictureInPicture.", ex); }
    }
    //Muestra un botón con información del servicio completado, en modo imagen dentro de imagen.
    private void MostrarBotonesEstadoCompletadoPictureInPicture() {
        // Builds a single button with the service status. Completed is green, cancelled is red,
        // and any other status is labelled lb_anulado in red.
        try {
            LinearLayout ly = (LinearLayout) findViewById(R.id.lyEstados);
            if (ly != null) {
                //-Se limpia el contenedor.
                ly.removeAllViews();

                //-Se crea el objeto botón.
                Button btnEstd = new Button(this);

                int btWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                int btHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TamañoBotonesEstado, getResources().getDisplayMetrics());
                btnEstd.setLayoutParams(new LinearLayout.LayoutParams(btWidth, btHeight, 5.0f));
                btnEstd.setGravity(Gravity.CENTER);
                int btClrPaddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, getResources().getDisplayMetrics());
                int btClrPaddingHoz = 0;
                btnEstd.setPadding(btClrPaddingVer, btClrPaddingHoz, 0, 0);

                //-Se configura el text.
                btnEstd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnEstd.setTextColor(getResources().getColor(R.color.black));

                //-Se configura el color del botón.
                GradientDrawable baseDrawable = new GradientDrawable();
                baseDrawable.setStroke(5, 0); //Define una línea de contorno transparente.

                // The text comes from texto_EstadoTipoServicio for the current state code.
                if(getApp().dbFunc().esServicioCompletado(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                    btnEstd.setText( getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                    btnEstd.setTextColor(getResources().getColor(R.color.white));
                    baseDrawable.setColor(getResources().getColor(R.color.green));
                } else if(getApp().dbFunc().esServicioCancelado(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                    btnEstd.setText( getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                    btnEstd.setTextColor(getResources().getColor(R.color.white));
                    baseDrawable.setColor(getResources().getColor(R.color.red));
                } else {
                    btnEstd.setText(getResources().getString(R.string.lb_anulado));
                    btnEstd.setTextColor(getResources().getColor(R.color.white));
                    baseDrawable.setColor(getResources().getColor(R.color.red));
                }
                btnEstd.setBackground(baseDrawable);

                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                ly.addView(linearLayout);

                linearLayout.addView(btnEstd);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarBotonesEstadoPictureInPicture.", ex); }
    }
    //Muestra un botón con información del servicio completado.
    private void MostrarBotonesEstadoCompletado() {
        // Same status button as the picture-in-picture version, used in the normal layout for any
        // task that is not pending.
        try {
            LinearLayout ly = (LinearLayout) findViewById(R.id.lyEstados);
            if (ly != null) {
                //-Se limpia el contenedor.
                ly.removeAllViews();

                //-Se crea el objeto botón.
                Button btnEstd = new Button(this);

                int btWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                int btHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TamañoBotonesEstado, getResources().getDisplayMetrics());
                btnEstd.setLayoutParams(new LinearLayout.LayoutParams(btWidth, btHeight, 5.0f));
                btnEstd.setGravity(Gravity.CENTER);
                int btClrPaddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, getResources().getDisplayMetrics());
                int btClrPaddingHoz = 0;
                btnEstd.setPadding(btClrPaddingVer, btClrPaddingHoz, 0, 0);

                //-Se configura el text.
                btnEstd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnEstd.setTextColor(getResources().getColor(R.color.black));

                //-Se configura el color del botón.
                GradientDrawable baseDrawable = new GradientDrawable();
                baseDrawable.setStroke(5, 0); //Define una línea de contorno transparente.
                if(getApp().dbFunc().esServicioCompletado(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                    btnEstd.setText( getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                    btnEstd.setTextColor(getResources().getColor(R.color.white));
                    baseDrawable.setColor(getResources().getColor(R.color.green));
                } else if(getApp().dbFunc().esServicioCancelado(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                    btnEstd.setText( getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                    btnEstd.setTextColor(getResources().getColor(R.color.white));
                    baseDrawable.setColor(getResources().getColor(R.color.red));
                } else {
                    btnEstd.setText(getString(R.string.lb_anulado));
                    btnEstd.setTextColor(getResources().getColor(R.color.white));
                    baseDrawable.setColor(getResources().getColor(R.color.red));
                }
                btnEstd.setBackground(baseDrawable);

                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                ly.addView(linearLayout);

                linearLayout.addView(btnEstd);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarBotonesEstadoCompletado.", ex); }
    }

    //Muestra los botones de acción.
    private void MostrarBotones() {
        // Finalizar is shown only for pending tasks, and with confirmations on its handler goes
        // through ConfirmarFinalizar. Cancelar is always shown and closes with RESULT_CANCELED
        // after clearing last_activity.
        try {
            //-Se crea el botón Aceptar/Guardar.
            ImageButton btnAceptar = (ImageButton) findViewById(R.id.btFinalizar);
            if (btnAceptar != null) {
                btnAceptar.setVisibility(View.GONE);
                if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                    btnAceptar.setVisibility(View.VISIBLE);
                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_confAcc) {
                                ConfirmarFinalizar();
                            } else {
                                FinalizarRegistro();
                            }
                        }
                    });
                }
            }
            //-Se crea el botón Cancelar.
            ImageButton btnCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (btnCancelar != null) {
                btnCancelar.setVisibility(View.VISIBLE);
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_confAcc) {
                            ConfirmarCancelar();
                        } else {
                            QuitarLastActivity();
                            setResult(RESULT_CANCELED);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                            System.gc();
                        }
                    }
                });
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarBotones.", ex); }
    }
    //Oculta los botones de acción, para el modo imagen dentro de imagen.
    private void OcultarBotones() {
        // Hides both actions in picture-in-picture; MostrarBotones shows them again in normal
        // mode.
        try {
            //-Se oculta el botón Aceptar/Guardar.
            ImageButton btnAceptar = (ImageButton) findViewById(R.id.btFinalizar);
            if (btnAceptar != null) {
                btnAceptar.setVisibility(View.GONE);
            }
            //-Se oculta el botón Cancelar.
            ImageButton btnCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (btnCancelar != null) {
                btnCancelar.setVisibility(View.GONE);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.OcultarBotones.", ex); }
    }

    // FUNCIONES COMUNES PARA GUARDAR /////////////////////////////////////////////////////////////////////////////////////////////////////
    //Solicita la confirmación de guardar antes de finalizar.
    private void ConfirmarFinalizar() {
        // Asks before saving, and only for a pending task. From API 28 a CustAlertDialog runs
        // FinalizarRegistro on accept; older versions use an AlertDialog with
        // resultGuardarServicio.
        try {
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //API28
                    CustAlertDialog dialog = new CustAlertDialog(this);
                    dialog.SetMensaje("¿Desea Guardar el Servicio?");
                    dialog.setCancelable(true);
                    dialog.SetListenerAceptar(new View.OnClickListener(){
                        @Override public void onClick(View view) { FinalizarRegistro(); }
                    });
                    dialog.show();
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage("¿Desea Guardar el Servicio?").setPositiveButton("Si", resultGuardarServicio)
                            .setNegativeButton("No", resultGuardarServicio).show();
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.ConfirmarGuardar.", ex); }
    }
    //Invoca a la función de guardado de la tarea.
    DialogInterface.OnClickListener resultGuardarServicio = new DialogInterface.OnClickListener() {
        // Only the positive button saves; the negative one closes the dialog without changes.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    FinalizarRegistro();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    //Guarda la tarea.
    private boolean FinalizarRegistro() {
        // Returns true only when the task was saved. A task that is no longer pending just closes
        // the screen with RESULT_OK and returns false.
        boolean okRetorno = false;
        try {
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio) == false) {
                QuitarLastActivity();
                setResult(RESULT_OK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                System.gc();
                return okRetorno;
            }

            getApp().Log().LogDebug("ServicioCambioEstadoActivity.FinalizarRegistro. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio));
            //Se comprueban los datos del servicio.
            ObjTarea servactivo = getTarea();
            // At least one of site, zone, vehicle or container is required. For example, idSitio
            // 0, an empty zone, vehicle 0 and container 0 stop the save with a toast.
            if ( (servactivo.idSitio == 0) && (servactivo.codZona.equals("")) && (servactivo.idVehiculo <= 0) && (servactivo.CodigoContenedor <= 0) ) { //-Si ningún dato válido.
                getApp().myToast(R.string.clm_datosincompletos);
                return okRetorno;
            }
            // A negative site id is replaced through Get_IdNewSite when that returns a positive
            // id; otherwise it stays negative.
            if(servactivo.idSitio < 0) {
                int idSitio = _app.Get_IdNewSite(servactivo.idSitio);
                if(idSitio > 0) {
                    servactivo.idSitio = idSitio;
                }
            }
            // The task needs a service type, and its state must not be one that
            // es_EstadoServicioPendiente still counts as pending. In that case the user is asked
            // to choose completed or cancelled.
            if (servactivo.TipoServicio <= 0) {
                getApp().myToast(R.string.msg_indicar_tipos_servicios); return okRetorno;
            } else if (getApp().dbFunc().es_EstadoServicioPendiente(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados)) {
                getApp().myToast(R.string.msg_indicar_estado_completado_o_cancelado);
                return okRetorno;
            }
            getTarea().EnEspera = false;
            EditText txtobservaciones = (EditText) findViewById(R.id.txtObserv);
            if (txtobservaciones != null) {
                servactivo.Observaciones = txtobservaciones.getText().toString();
            }

            //Posición GPS.
            servactivo.GpsLatitud = gpsUltimaPosicionLatitud;
            servactivo.GpsLongitud = gpsUltimaPosicionLongitud;
            servactivo.Gps = gpsUltimaPosicionEsGps;
            //-Celda.
            ObtenerCellId();
            servactivo.HFin = new Date();

            //Se guarda el servicio.
            boolean GuardarTareaOk = getApp().dtTareas().GuardarTarea(servactivo);
            if (GuardarTareaOk) {
                getApp().myToast_guardado(R.string.lb_registro);
                okRetorno = true;
                //Se asigna el traspaso, únicamente si está completo.
                if (getTarea().objTraspAct != null) {
                    if(servactivo.idSitio != 0 && getTarea().objTraspAct.CodigoOrigen == 0) { getTarea().objTraspAct.CodigoOrigen = servactivo.idSitio; }
                    if (getTarea().objTraspAct.ConDatos()) {
                        getTarea().objTraspAct.Serv_IdTarea = servactivo.idInterno;
                        getTarea().objTraspAct.Serv_RowGuid = servactivo.RowGuid;
                        getTarea().objTraspAct.Observaciones = servactivo.Observaciones;
                        boolean GuardarTraspasoOk = getApp().dtTraspAct().GuardarTraspaso(getTarea().objTraspAct);
                        if (GuardarTraspasoOk) {
                            getApp().myToast_guardado(R.string.lb_traspaso, true);
                        } else {
                            getApp().myToast_guardado(R.string.lb_traspaso, false);
                        }
                    }
                }

                // The pending record of a numbered service is deleted after the save; tasks
                // without a service number have none to delete.
                if( servactivo.NumeroServicio > 0 ) {
                    //Se borran los datos del servicio pendiente.
                    getApp().dtTareas().BorrarServicioPendiente(servactivo.Serie, servactivo.Numero, servactivo.NumeroServicio);
                }

                // finish only marks the activity for closing, so the debug log after it still
                // runs.
                QuitarLastActivity();
                setResult(RESULT_OK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                System.gc();

                getApp().Log().LogDebug("ServicioCambioEstadoActivity.FinalizarRegistro. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Resultado:Ok");
            } else {
                // After a failed save the screen stays open, so the user can try again.
                getApp().myToast_guardado(R.string.lb_registro, false);
                okRetorno = false;
                getApp().Log().LogDebug("ServicioCambioEstadoActivity.FinalizarRegistro. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Resultado:Error");
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.FinalizarRegistro.", ex, true); }
        return okRetorno;
    }
    /**
     * Casts the cell location to GsmCellLocation. Any other kind of location, or a missing
     * permission, ends in a logged exception and leaves CellId and CellLac unchanged.
     */
    private void ObtenerCellId() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service, the method returns and the cell fields stay as they
            // were.
            if (tm == null) { return; }
            GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();
            if (loc != null) {
                getTarea().CellId = loc.getCid();
                getTarea().CellLac = loc.getLac();
            }
        } catch (SecurityException e) {
            getApp().Log().LogError("Error ServicioCambioEstadoActivity.ObtenerCellId.", e);
        } catch (Exception e) {
            getApp().Log().LogError("Error ServicioCambioEstadoActivity.ObtenerCellId.", e);
        }
    }

    // FUNCIONES COMUNES PARA CANCELAR //////////////////////////////////////////////////////
    private void ConfirmarCancelar() {
        // Asks before leaving without saving, and only for a pending task. A task that is no
        // longer pending closes at once with RESULT_CANCELED.
        try {
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //API28
                    CustAlertDialog dialog = new CustAlertDialog(this);
                    dialog.SetMensaje(getResources().getString(R.string.msg_pregunta_cancelar_salir));
                    dialog.setCancelable(true);
                    dialog.SetListenerAceptar(new View.OnClickListener(){
                        @Override public void onClick(View view) {
                            QuitarLastActivity();
                            setResult(RESULT_CANCELED);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                            System.gc();
                        }
                    });
                    dialog.show();
                } else {
                    new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir))
                            .setPositiveButton("Si", resultCancelar).setNegativeButton("No", resultCancelar)
                            .show();
                }

            } else {
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                System.gc();
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.ConfirmarCancelar.", ex); }
    }
    //Cierra la actividad sin guardar la tarea.
    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
        // Cancelling closes the screen without undoing state changes, since each tap already saved
        // them.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    QuitarLastActivity();
                    setResult(RESULT_CANCELED);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    System.gc();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    //-RECEIVER /////////////////////////////////////////////////////
    private BroadcastReceiver bcReceiverWsGuardado = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the notice that a task was saved through the web service. Only a task
            // created here without a service number, with a matching idInterno, is updated; it
            // takes Serie, Numero and NumeroServicio from the stored record.
            if(intent == null) return;
            try {
                if(intent.getExtras() != null) {
                    if (intent.getExtras().containsKey("IdTarea") == true) {
                        int IdTarea = intent.getIntExtra("IdTarea", 0);
                        if(getTarea().idInterno == IdTarea && IdTarea > 0 && getTarea().NumeroServicio <= 0) {
                            ObjTarea objTarAux = getApp().dtTareas().getRegistroTarea(IdTarea);
                            if (objTarAux != null) {
                                getTarea().Serie = objTarAux.Serie;
                                getTarea().Numero = objTarAux.Numero;
                                getTarea().NumeroServicio = objTarAux.NumeroServicio;
                                // The tracking code is copied only into an empty field, so any
                                // text the user typed is kept.
                                if(!objTarAux.CodigoSeguimiento.equals("")) {
                                    EditText camposeg = (EditText) findViewById(R.id.txtCodSeguimiento);
                                    if(camposeg != null) {
                                        if(camposeg.getText().toString().equals("")) {
                                            camposeg.setText(objTarAux.CodigoSeguimiento);
                                        }
                                    }
                                }
                                TextView lbNumServicio = (TextView) findViewById(R.id.lbNumServicio);
                                if (lbNumServicio != null) {
                                    // The number line is rewritten only when the stored record now
                                    // has a service number.
                                    if (objTarAux.NumeroServicio > 0) {
                                        lbNumServicio.setText(getString(R.string.lb_numeroServicio) + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.bcReceiverWsGuardado.", ex, true); }
        }
    };
    private BroadcastReceiver bcReceiverTransPend = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            try {
                // -1 means the broadcast gave no count, so MostrarTransPendientes asks envWs
                // instead; a count present in the extras is used as it is.
                int PeticionesPendientes = -1;
                if(intent.getExtras() != null) {
                    if (intent.getExtras().containsKey("pendientes") == true) { PeticionesPendientes = intent.getIntExtra("pendientes", 0); }
                }
                MostrarTransPendientes(PeticionesPendientes);
            } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.bcReceiverTransPend.", ex, true); }
        }
    };
    /**
     * The no-argument form passes -1, which makes the count come from envWs.
     */
    public void MostrarTransPendientes() { MostrarTransPendientes(-1); }
    /**
     * A count of 0 or more is shown directly, and a negative one is replaced by
     * envWs().RegistrosPendientes(). The text is written into txtWs.
     */
    public void MostrarTransPendientes(int PeticionesPendientes) {
        try {
            int numwspend = 0;
            if(PeticionesPendientes >= 0) {numwspend = PeticionesPendientes;}
            else {numwspend = _app.envWs().RegistrosPendientes();}
            //---------------------------------------------------------------------
            TextView lbWsPendientes = (TextView) findViewById(R.id.txtWs);
            if(lbWsPendientes != null) {
                lbWsPendientes.setText("Transacciones Ws. Pendientes: " + String.valueOf(numwspend));
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarTransPendientes.", ex); }
    }

    //-------------------------------------------------------------------------------
    private Uri ObtenerURLGoogleMaps(int IdSitio) {
        // Returns null for ids of 0 or less, for sites with neither coordinates nor a valid
        // address, and on error.
        if (IdSitio <= 0) return null;
        try {
            String coord = getApp().dbFunc().Sitio_CoordenadasGps(IdSitio);
            String dir = "";
            if(coord.equals("")) { dir = getApp().dbFunc().Sitio_DireccionValida(IdSitio); }

            if(coord.equals("") && dir.equals("")) { return null; }

            Uri urimapa = null;
            // Coordinates take priority and serve both as the Google Maps search and as the map
            // centre at zoom 18. An address is used only without coordinates, with spaces turned
            // into '+': "Calle Mayor 5" becomes "Calle+Mayor+5".
            if(!coord.equals("")) {
                urimapa = Uri.parse("https://www.google.es/maps/search/" + coord + "/@" + coord + ",18z/?hl=es");
            } else {
                dir = dir.replace(" ", "+");
                urimapa = Uri.parse("https://www.google.es/maps/search/" + dir);
            }
            return urimapa;
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.ObtenerURLGoogleMaps.", ex); }
        return null;
    }
    private void CrearDialogoMapa(String origen_destino) {
        try {
            int IdSitio = 0;
            // The origin resolves like in MostrarSitioOrigen, including copying the transfer
            // origin into idSitio. The destination is the transfer's CodigoDestino. Any other
            // argument, or an id of 0 or less, does nothing.
            if(origen_destino == "origen") {
                //Se comprueba el parametro del sitio del servicio.
                if (getTarea().idSitio != 0) {IdSitio = getTarea().idSitio;}
                //Se utiliza el sitio de origen del traspaso.
                else if(getTarea().objTraspAct != null && getTarea().objTraspAct.CodigoOrigen > 0) {
                    getTarea().idSitio = getTarea().objTraspAct.CodigoOrigen;
                    IdSitio = getTarea().idSitio;
                }
            } else if(origen_destino == "destino") {
                //Se utiliza el sitio de destino del traspaso.
                if(getTarea().objTraspAct != null ) {IdSitio = getTarea().objTraspAct.CodigoDestino;}
            }
            if(IdSitio <= 0) { return; }

            Uri urimapa = ObtenerURLGoogleMaps(IdSitio);
            if(urimapa == null) { return; }
            showGoogleMap(urimapa);

        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.CrearDialogoMapa.", ex); }
    }
    /**
     * Opens the map link in another app and then shrinks this screen into picture-in-picture.
     */
    private void showGoogleMap(Uri urimapa) {
        if(urimapa == null) { return; }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, urimapa);
            // From API 30, package visibility can hide handlers from resolveActivity, so the
            // intent is started directly and a missing handler surfaces as
            // ActivityNotFoundException. Older versions check first and show a toast.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                startActivity(intent);
            } else {
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    getApp().myToast(R.string.msg_no_hay_aplicaciones_disponibles_para_esta_solicitud);
                }
            }

            // El dispositivo cuenta con Android Oreo (API 26) o superior.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int width = getWindow().getDecorView().getWidth();
                int height = getWindow().getDecorView().getHeight();
                Rational aspectRatio = new Rational(width, height);
                PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build();
                enterPictureInPictureMode(params);
            }

        } catch (ActivityNotFoundException ex) {
            getApp().myToast(R.string.msg_aplicacion_no_encontrada);
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.showGoogleMap.", ex, true); }
    }

    /**
     * Opens the contact list for the task's site, only for a pending task with a positive site id.
     */
    public void MostrarLContactos() {
        try {
            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio) == false) { return; }
            int idSitio = getTarea().idSitio;
            if(idSitio <= 0) { return; }

            //-Se obtienen los contactos guardados en el sitio.
            String selectSQL = "";
            String selectSQL_Tit = "";
            // The columns are NumContacto, name, first phone and email, and only visible contacts
            // not marked Descatalogado are listed, ordered by name. NumContacto, value field 0,
            // comes back as "value", and onActivityResult opens it in ModificarContacto.
            selectSQL_Tit = " SELECT sc.NumContacto, SC.NombreContacto, sc.Telefono1, sc.Email ";
            selectSQL = " FROM Sitios_Contactos SC "
                    + " WHERE SC.CodigoSitio = " + String.valueOf(idSitio) + " AND SC.Descatalogado = 0 AND SC.Visible = 1 ";
            //-sOrderBy.
            selectSQL += " ORDER BY SC.NombreContacto ";
            selectSQL = selectSQL_Tit + selectSQL;

            // This template does not remove rows: it sets Descatalogado = 1 and regModif = 1 on
            // the contact, with [value] standing for the chosen NumContacto.
            String selectSQLDel = "update Sitios_Contactos set Descatalogado = 1, regModif = 1 where CodigoSitio = " + String.valueOf(idSitio) + " and numContacto = [value] ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql",selectSQL);
            intent.putExtra("sql_borrar",selectSQLDel);
            intent.putExtra("titulo", getResources().getString(R.string.lb_contacto));
            intent.putExtra("valuefield",0);
            intent.putExtra("cols_width","0.5;2;1;2;2.6");
            intent.putExtra("tabla","Contactos");
            intent.putExtra("nuevo","Sitios_Contactos");
            startActivityForResult(intent, rqCode_ListadoSitioContacto);
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.MostrarLContactos.", ex); }
    }
    /**
     * Opens the contact editor for the given number. With no positive site id, nothing is opened.
     */
    public void ModificarContacto(int NumContacto) {
        try {
            final Intent intent = new Intent(this, ActivitySitioContacto.class);
            if(getTarea().idSitio > 0) {
                intent.putExtra("idSitio", getTarea().idSitio);
                intent.putExtra("numcontacto", NumContacto);
                startActivityForResult(intent, rqCode_ModSitioContacto);
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.ModificarContacto.", ex); }
    }

    /**
     * Builds the password dialog for the state stored in _codEstdPass. The dialog is also kept in
     * _diagPassEstd, which its buttons and ComprobarPassEstado use to close it before setting it
     * back to null.
     */
    private void DialogoPasswordEstado() {
        try {
            final Dialog dialog = _diagPassEstd = new Dialog(ServicioCambioEstadoActivity.this);

            //-Obtiene las dimensiones asignadas a la ventana.
            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            //-Infla el layout.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_passwd_estado, null);
            // The minimum width is 96% of the visible window frame: 1080 px gives 1036.8,
            // truncated to 1036.
            layout.setMinimumWidth((int)(displayRectangle.width() * 0.96f));
            dialog.setContentView(layout);
            dialog.setTitle(getString(R.string.lb_contraseña_estado));
            dialog.getWindow().setGravity(Gravity.CENTER);

            ImageButton btnCancelar = (ImageButton) _diagPassEstd.findViewById(R.id.btCancelar);
            if(btnCancelar != null) {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if(_diagPassEstd != null) {_diagPassEstd.cancel(); _diagPassEstd = null;}
                    }
                });
            }
            ImageButton btnAceptar = (ImageButton) _diagPassEstd.findViewById(R.id.btAceptar);
            if(btnAceptar != null) {
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if(_diagPassEstd != null) {
                            EditText txtPass = (EditText)_diagPassEstd.findViewById(R.id.txtPassEstado);
                            if(txtPass != null) {ComprobarPassEstado(txtPass.getText().toString());}
                        }
                    }
                });
            }

            dialog.show();
        } catch (Exception ex) { if (_app != null) { _app.Log().LogError("Error ServicioCambioEstadoActivity.DialogoPasswordEstado.", ex, true); } }
    }
    /**
     * Null or blank input is ignored without a message. The comparison is exact and case-sensitive
     * on the untrimmed text, so surrounding spaces make it fail. A wrong password shows a toast
     * and leaves the dialog open.
     */
    private void ComprobarPassEstado(String psswdIntroducido) {
        if (psswdIntroducido == null) { return; }
        try {
            if (psswdIntroducido.trim().equals("")) { return; }
            //------------------------------------
            if (psswdIntroducido.equals(_passAsignEstd)) {
                // A correct password applies the stored state without repeating the allowed-state
                // check done on tap. It saves the task when the state changed, rebuilds the grid
                // and closes the dialog.
                getTarea().set_Estado(_codEstdPass);
                if (getTarea().EstadoCambiado()) {
                    getApp().dtTareas().GuardarTarea(getTarea());
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.ComprobarPassEstado. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Cambio de estado manual:" + getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                    MostrarBotonesEstado();
                }

                if(_diagPassEstd != null) { _diagPassEstd.cancel(); _diagPassEstd = null; }
            } else {
                getApp().myToast(R.string.lb_contraseña_incorrecta);
            }
        } catch (Exception ex) { if (_app != null) { _app.Log().LogError("Error ServicioCambioEstadoActivity.ComprobarPassEstado.", ex, true); } }
    }

    //--------------------------------------------------------------------------------------------------
    private Handler mHandler;
    /**
     * Starts the cycle by running the check once, immediately, on the calling thread; later runs
     * are posted to mHandler.
     */
    void iniciarComprobacionPeriodica() { mStatusChecker.run(); }
    /**
     * Removes any queued run; without this, the runnable would keep posting itself after the
     * screen is destroyed.
     */
    void detenerComprobacionPeriodica() { if (mHandler != null) { mHandler.removeCallbacks(mStatusChecker); } }
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // Each run first asks the app for a position update, then checks whether the
                // service status changed elsewhere.
                getApp().ActualizarPosicionGps();
                boolean cambiado = false;
                // Transitions are detected against _ServComplInicial. Pending while it is true, or
                // completed or cancelled while it is false, flips the flag and redraws once, so an
                // unchanged status does not redraw on every run.
                if (getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio) && _ServComplInicial) {
                    _ServComplInicial = false;
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.mStatusChecker. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Estado:Servicio pendiente");
                    cambiado = true;
                } else if (getApp().dbFunc().esServicioCompletado(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio) && _ServComplInicial == false) {
                    _ServComplInicial = true;
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.mStatusChecker. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Estado:Servicio completado");
                    cambiado = true;
                } else if (getApp().dbFunc().esServicioCancelado(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio) && _ServComplInicial == false) {
                    _ServComplInicial = true;
                    getApp().Log().LogDebug("ServicioCambioEstadoActivity.mStatusChecker. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Estado:Servicio anulado");
                    cambiado = true;
                }
                if (cambiado) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //API 24
                        if (isInPictureInPictureMode()) { //Si está en modo imagen dentro de imagen.
                            MostrarDatosModoPictureInPicture();
                        } else {
                            MostrarDatosModoNormal();
                        }
                    } else {
                        MostrarDatosModoNormal();
                    }
                }
            } catch (Exception e) {
                getApp().Log().LogError("Error ServicioCambioEstadoActivity.mStatusChecker.", e, true);
            } finally {
                // Rescheduling sits in finally, so an error does not stop the cycle. A frequency
                // of 30 posts the next run after 30000 ms, and 0 or less ends the cycle.
                if (_freqSolicitudActualizarPosicionGps > 0) {
                    mHandler.postDelayed(mStatusChecker, _freqSolicitudActualizarPosicionGps * 1000);
                }
            }
        }
    };

    //-RECEIVER posición actualizada ///////////////////////////////////////////////////////////////////////
    private BroadcastReceiver bcReceiverPosicActualizada = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each position broadcast and may change the task's state.
            try {
                PosicionActualizada();
            } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.bcReceiverPosicActualizada.", ex, true); }
        }
    };
    private void PosicionActualizada() {
        try {

            int radio_gps = _app.dbFunc().ValorIntParametro(SqlKeys.sitio_radio_gps);
            //-Si el radio_gps es 0, la localización quedará siempre registrada.
            // Si la precisión de la nueva locatización es menor o igual al radio_gps la localización quedará registrada.
            // Si la precisión es mayor al radio_gps no se registrará la posición.
            boolean guardarPosicion = false;
            // A radius of 0 accepts every fix. A positive radius accepts accuracy up to its value,
            // so radius 50 accepts 30 and rejects 80. A negative radius accepts none.
            if( radio_gps == 0 || (radio_gps > 0 && getApp().locAccuracy() <= radio_gps) ) {guardarPosicion = true;}

            if(guardarPosicion == false) {
                getApp().Log().LogDebug("ServicioCambioEstadoActivity.PosicionActualizada. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Precisa:False Coordenadas:" + String.valueOf(getApp().GpsLatitud()) + "," + String.valueOf(getApp().GpsLongitud()) + " EsGps:" + String.valueOf(getApp().EsGps()) + " Precision:" + String.valueOf(getApp().locAccuracy()));
                return;
            }

            // Only accepted fixes update the stored position that FinalizarRegistro later saves.
            gpsUltimaPosicionLatitud = getApp().GpsLatitud();
            gpsUltimaPosicionLongitud = getApp().GpsLongitud();
            gpsUltimaPosicionPrecision = getApp().locAccuracy();
            gpsUltimaPosicionEsGps = getApp().EsGps();
            gpsUltimaPosicionTimestamp = getApp().UltPosGps();

            getApp().Log().LogDebug("ServicioCambioEstadoActivity.PosicionActualizada. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Precisa:True Coordenadas:" + String.valueOf(gpsUltimaPosicionLatitud) + "," + String.valueOf(gpsUltimaPosicionLongitud) + " EsGps:" + String.valueOf(gpsUltimaPosicionEsGps) + " Precision:" + String.valueOf(gpsUltimaPosicionPrecision));

            if(getApp().dbFunc().esServicioPendiente(getTarea().Serie, getTarea().Numero, getTarea().NumeroServicio)) {
                //Se comprueba si hay cambio de estado automático.
                boolean cambiado = false;
                int estdNuevo = 0;
                int intentos = 0;
                // Applies automatic state changes repeatedly, since one new state may allow
                // another at the same position; each change is saved and announced. The loop ends
                // when no further change is offered, or after 100 attempts, so a cycle of states
                // cannot run forever.
                do {
                    estdNuevo = 0;
                    estdNuevo = getApp().dbFunc().estadoPosibleCambioAuto(getTarea(), gpsUltimaPosicionLatitud, gpsUltimaPosicionLongitud, gpsUltimaPosicionEsGps, gpsUltimaPosicionPrecision);
                    if(estdNuevo > 0) {

                        getTarea().set_Estado(estdNuevo);
                        getApp().dtTareas().GuardarTarea(getTarea());
                        getApp().myToast(getString(R.string.msg_cambio_estado_automatico) + ":" + getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));
                        getApp().Log().LogDebug("ServicioCambioEstadoActivity.PosicionActualizada. NºServicio:" + getTarea().Serie + "-" + String.valueOf(getTarea().Numero) + "-" + String.valueOf(getTarea().NumeroServicio) + " Cambio de estado automático:" + getApp().dbFunc().texto_EstadoTipoServicio(getTarea().TipoServicio, getTarea().Estado(), getTarea().GrupoEstados));

                        //-Si hay cambio de estado se activa el flag para volver a comprobarlo.
                        cambiado = true;
                    }
                    intentos++;
                } while(estdNuevo > 0 && intentos < 100);
                //---------------------------------------

                if(cambiado) {
                    //Se muestran los estados en función de se hay cambiado.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //API 24
                        // The screen is redrawn once after the loop, in whichever window mode it
                        // is now in.
                        if (isInPictureInPictureMode()) { //Si está en modo imagen dentro de imagen.
                            MostrarDatosModoPictureInPicture();
                        } else {
                            MostrarDatosModoNormal();
                        }
                    } else {
                        MostrarDatosModoNormal();
                    }
                }
            }
        } catch (Exception ex) { getApp().Log().LogError("Error ServicioCambioEstadoActivity.PosicionActualizada.", ex); }
    }
}
