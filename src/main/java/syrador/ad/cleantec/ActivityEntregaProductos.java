package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;

import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;
import syrador.ad.cleantec.Objetos.ObjTareaProducto;
import syrador.ad.cleantec.Objetos.ObjTareaRecurso;
import syrador.ad.cleantec.Objetos.ObjetoCombo;

import java.io.BufferedOutputStream;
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
import java.util.LinkedList;
import java.util.Locale;

/**
 * Activity for one delivery and return task. Its state lives in instance fields and in the
 * ObjTarea held by _objTar, which is replaced whole when a draft, a stored task or a fresh task is
 * loaded, so views must be refreshed from getTarea() after each replacement.
 */
public class ActivityEntregaProductos extends BaseActivity {

    /**
     * Task being edited. It is restored from the draft file, loaded by id or recreated by
     * LimpiarDatos, so read it through getTarea(), which also recreates it when null.
     */
    private ObjTarea _objTar = new ObjTarea();
    /**
     * Real-time mode. Date and time buttons ignore taps, an end time of 00:00 shows blank, and
     * saving fills it with the current time. Together with _modServ it also locks saving of stored
     * tasks in onCreate.
     */
    private boolean _tiempo_real = false;
    /**
     * Service type from Term_TipServEntProductos. It is stamped on each new task and filters the
     * list of on-hold tasks in Recuperar_EnEspera.
     */
    private int _tipserv_def = 0;
    /**
     * Fixed employee for this terminal. A positive code preselects the employee, and the employee
     * button then gets no click listener.
     */
    private int _Term_CodEmpleado = 0;
    /**
     * Site code stamped on each new task in onCreate and in LimpiarDatos.
     */
    private int _Term_CodSitio = 0;
    /**
     * True when the task is a stored one. CargarDatosTarea sets it, and so does a restored draft
     * whose idInterno is positive. It decides whether saving closes the screen and, together with
     * _noModificar, makes the form read-only.
     */
    private boolean _modServ = false;
    /**
     * Set from Term_NoModServicios. Together with _modServ it disables the save buttons, blocks
     * new product lines and turns saving into a plain exit.
     */
    private boolean _noModificar = false;
    private boolean _ocultObserv = false;
    private boolean _ocultFicheros = false;

    private Resources res = null;

    /**
     * Unless this is set, the last employee saved by GuardarRegistro is read back from
     * Term_UltimoEmpleado at start.
     */
    private boolean _Term_NoRecordarEmpleado = false;
    private int _Term_UltimoEmpleado = 0;

    /**
     * Controls the on-hold and resume buttons and the re-enabling of save buttons for tasks still
     * on hold. While it is false, onCreate hides both buttons.
     */
    private boolean _Term_ServEnEsp = false;

    /**
     * Tab indexes follow the order in which onCreate adds the tabs with NuevaPestana. Changing one
     * without the other hides or selects the wrong tab.
     */
    private final int _ixTab_Serv = 0;
    private final int _ixTab_Observ = 1;
    private final int _ixTab_Fichr = 2;
    /**
     * Set from Term_VolverTrasServicio. After a new task is saved, the screen closes instead of
     * clearing the form for another record.
     */
    private boolean _volTrasServ = false;

    /**
     * True between onPause and onResume. The NFC listener drops reads while it is set.
     */
    private boolean _act_en_pausa = false;

    /**
     * Set from wsad_disable_nfc. When it is set, resolveIntent ignores NFC intents.
     */
    private boolean _disable_nfc = false;

    /**
     * Set when onCreate receives a saved instance state. RecuperarTareaPersistente then skips the
     * draft file.
     */
    private boolean _InstanceState = false;

    /**
     * Set by QuitarLastActivity just before a deliberate close. onResume then stops recording
     * last_activity and GuardarTareaPersistente stops writing the draft, so the closing onPause
     * cannot bring back a discarded or saved task.
     */
    private boolean _cerrarAct = false;

    /**
     * Height factor for buttons and fields, from Term_EscalaBotServc. A value of zero or less, or
     * exactly 1, leaves sizes unchanged.
     */
    private Double _escBotones = 1.0;

    /**
     * Set from Term_ConfirmAccionesServicio. Save, save-and-stay, cancel and back then ask through
     * a yes/no dialog first.
     */
    private boolean _confAcc = false;

    public ActivityEntregaProductos() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);

            // Portrait is forced unless the device is one of the two tablet kinds or
            // Term_RotarPantalla allows rotation.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (savedInstanceState != null) {
                _InstanceState = true;
            }

            // The no-title feature has to be requested before setContentView; requesting a window
            // feature after the content is set throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.entrega_productos);

            res = getResources();

            // The tab host must be set up before NuevaPestana adds tabs to it.
            mTabHost = findViewById(R.id.tabhost);
            mTabHost.setup();

            //Clocks
            NuevaPestana("tab_servicio", "Servicio", R.drawable.clockprueba, R.color.blue2, R.id.tbvServicio);
            NuevaPestana("tab_observaciones", "Observ.", R.drawable.audiomicro2, R.color.red3, R.id.tbvObservaciones);
            NuevaPestana("tab_ficheros", "Fotos", R.drawable.iconoapp_fotos, R.color.orange, R.id.tbvFicheros);
            mTabHost.setCurrentTab(0);

            _tiempo_real = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TiempoReal);
            _volTrasServ = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VolverTrasServicio);
            _escBotones = getApp().dbFunc().ValorDoubleParametro(SqlKeys.Term_EscalaBotServc);
            _confAcc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ConfirmAccionesServicio);

            _Term_CodEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            _Term_CodSitio = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodSitio);

            _ocultObserv = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarObservaciones);
            _ocultFicheros = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarFicheros);

            _disable_nfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);

            _Term_NoRecordarEmpleado = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoRecordarEmpleado);
            if (!_Term_NoRecordarEmpleado) {
                _Term_UltimoEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_UltimoEmpleado);
            }

            // Only the tab headers are hidden. The service tab stays the current one.
            if (_ocultObserv) {
                mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Observ).setVisibility(View.GONE);
            }
            if (_ocultFicheros) {
                mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Fichr).setVisibility(View.GONE);
            }

            setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarserviciocustom);
            // Each tab change repaints the bottom bar buttons with the colour that
            // colores_pestanas holds for the tab's tag.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String s) {
                    setButtonGuardarAceptarBackgroundColor(colores_pestanas.get(s));
                }
            });

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModServicios)) {
                _noModificar = true;
            }

            Button btnEmpleado = null;

            // A fixed terminal employee takes precedence. Otherwise the stored last employee is
            // applied first and then replaced by the application's last employee when that is
            // positive, so the later one wins: stored 12 and application 7 leave idEmpleado at 7.
            if (_Term_CodEmpleado > 0) {
                getTarea().idEmpleado = _Term_CodEmpleado;
                ComprobarEmpleado();
            } else {
                if (_Term_UltimoEmpleado > 0) {
                    getTarea().idEmpleado = _Term_UltimoEmpleado;
                    ComprobarEmpleado();
                }

                if (getApp().getLastEmpleado() > 0) {
                    getTarea().idEmpleado = getApp().getLastEmpleado();
                    ComprobarEmpleado();
                }

                btnEmpleado = findViewById(R.id.btEmpleado);
                if (btnEmpleado != null) {
                    btnEmpleado.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            MostrarLEmpleados();
                        }
                    });
                }
            }

            // The resource employee picker uses rqCode_LEmpl2. Its result writes Recursos[0]
            // rather than idEmpleado and may be an external employee.
            Button btnEmpleadoRecurso = findViewById(R.id.btEmpleadoRecurso);
            if (btnEmpleadoRecurso != null) {
                btnEmpleadoRecurso.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarLEmpleados(rqCode_LEmpl2);
                    }
                });
            }

            // Creating external employees is offered only when Term_AltaEmpleadosExternos is on.
            // The created code comes back as rqCode_NuevoEmplExt.
            ImageButton btnNuevoEmplExt = findViewById(R.id.btNuevoEmplExt);
            if (btnNuevoEmplExt != null) {
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AltaEmpleadosExternos)) {
                    btnNuevoEmplExt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            NuevoEmpleadoExterno();
                        }
                    });
                } else {
                    btnNuevoEmplExt.setVisibility(View.GONE);
                }
            }

            // Service type and site are stamped on the fresh task here. If a draft or a task id is
            // loaded below, the replacement object brings its own values.
            _tipserv_def = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_TipServEntProductos);
            getTarea().TipoServicio = _tipserv_def;
            getTarea().idSitio = _Term_CodSitio;

            MostrarFecha();

            Button btnFecha = findViewById(R.id.btFecha);
            if (btnFecha != null) {
                btnFecha.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // In real-time mode the date and times come from the clock, so the pickers
                        // are not opened.
                        if (!_tiempo_real) {
                            MostrarDialogo(DATE_DIALOG_ID);
                        }
                    }
                });
            }

            MostrarHIni();

            Button btnHIni = findViewById(R.id.btHIni);
            if (btnHIni != null) {
                btnHIni.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!_tiempo_real) {
                            MostrarDialogo(HINI_DIALOG_ID);
                        }
                    }
                });
            }

            Button btnHFin = findViewById(R.id.btHFin);
            if (btnHFin != null) {
                btnHFin.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!_tiempo_real) {
                            MostrarDialogo(HFIN_DIALOG_ID);
                        }
                    }
                });
            }

            // Rows are built for the fresh task first, so the list has an empty line even when
            // there is no draft. Restoring or loading a task rebuilds them.
            CargarBotonesProductos();

            // The draft is restored before the intent extras are read, so a task id in the extras
            // replaces the draft.
            RecuperarTareaPersistente();

            try {
                if (getIntent() != null) {
                    Bundle extra = getIntent().getExtras();

                    if (extra != null) {
                        // An IdTarea extra above zero opens that stored task for editing on the
                        // service tab.
                        if (extra.containsKey("IdTarea")) {
                            int idTarea = extra.getInt("IdTarea");
                            if (idTarea > 0) {
                                mTabHost.setCurrentTab(_ixTab_Serv);
                                CargarDatosTarea(idTarea);
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                getApp().Log().LogError("Error ActivityEntregaProductos.Parametros.", e1);
            }

            ImageButton btnEnEspera = findViewById(R.id.btEnEspera);
            if (btnEnEspera != null) {
                if (!_Term_ServEnEsp) {
                    btnEnEspera.setVisibility(View.GONE);
                } else {
                    btnEnEspera.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Servicio_EnEspera();
                        }
                    });
                }
            }

            ImageButton btnGuardar = findViewById(R.id.btGuardar);
            ImageButton btnGuardarNoCerrar = findViewById(R.id.btGuardarNoCerrar);
            Button btnGuardarTxt = findViewById(R.id.btGuardarTxt);

            // The save-and-stay button is shown only when Term_BotGuardarNoCerrar is on.
            if (btnGuardarNoCerrar != null) {
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotGuardarNoCerrar)) {
                    btnGuardarNoCerrar.setVisibility(View.GONE);
                }
            }

            // The save button text comes from the TermClece_ parameter, falling back to the Term_
            // one. A non-empty text swaps the icon save button for the text button.
            String txtGuardar = _app.dbFunc().ValorParametro(SqlKeys.TermClece_TextoBotonGuardar);
            if (txtGuardar.equals("")) {
                txtGuardar = _app.dbFunc().ValorParametro(SqlKeys.Term_TextoBotonGuardar);
            }

            if (btnGuardarTxt != null && txtGuardar.equals("")) {
                btnGuardarTxt.setVisibility(View.GONE);
            } else if (btnGuardarTxt != null && !txtGuardar.equals("")) {
                btnGuardarTxt.setVisibility(View.VISIBLE);
                btnGuardarTxt.setText(txtGuardar);
                btnGuardar.setVisibility(View.GONE);
            }

            // The locking rules run after the task is loaded because they read _modServ and the
            // task's EnEspera flag. A stored task that is not on hold, or any stored task while
            // on-hold handling is off, gets every save button disabled and dimmed to alpha 95.
            if (_noModificar && _modServ && btnGuardar != null) {
                if (!_Term_ServEnEsp || !getTarea().EnEspera) {
                    btnGuardar.setEnabled(false);
                    btnGuardar.setImageAlpha(95);

                    if (btnEnEspera != null) {
                        btnEnEspera.setEnabled(false);
                        btnEnEspera.setImageAlpha(95);
                    }
                    if (btnGuardarNoCerrar != null) {
                        btnGuardarNoCerrar.setEnabled(false);
                        btnGuardarNoCerrar.setImageAlpha(95);
                    }
                    if (btnGuardarTxt != null) {
                        btnGuardarTxt.setEnabled(false);
                    }
                }
            }

            // Real-time mode locks stored tasks in the same way.
            if (_modServ && _tiempo_real) {
                if (!_Term_ServEnEsp || !getTarea().EnEspera) {
                    btnGuardar.setEnabled(false);
                    btnGuardar.setImageAlpha(95);

                    if (btnEnEspera != null) {
                        btnEnEspera.setEnabled(false);
                        btnEnEspera.setImageAlpha(95);
                    }
                    if (btnGuardarNoCerrar != null) {
                        btnGuardarNoCerrar.setEnabled(false);
                        btnGuardarNoCerrar.setImageAlpha(95);
                    }
                    if (btnGuardarTxt != null) {
                        btnGuardarTxt.setEnabled(false);
                    }
                }

            } else if (_modServ) {
                // Outside real-time mode a stored task stays savable only on its own day. Both
                // dates are formatted as yyyyMMdd and compared as text, so a task dated the day
                // before disables saving and one dated today keeps it.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);
                if (!dateFormatter.format(getTarea().Fecha).equals(dateFormatter.format(new Date()))) {
                    btnGuardar.setEnabled(false);
                    btnGuardar.setImageAlpha(95);

                    if (btnEnEspera != null) {
                        btnEnEspera.setEnabled(false);
                        btnEnEspera.setImageAlpha(95);
                    }
                    if (btnGuardarNoCerrar != null) {
                        btnGuardarNoCerrar.setEnabled(false);
                        btnGuardarNoCerrar.setImageAlpha(95);
                    }
                    if (btnGuardarTxt != null) {
                        btnGuardarTxt.setEnabled(false);
                    }
                }
            }

            // The icon and text save buttons behave the same: they confirm first when _confAcc is
            // set, otherwise they call GuardarRegistro() with its default of closing or clearing.
            btnGuardar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_confAcc) {
                        ConfirmarGuardar();
                    } else {
                        GuardarRegistro();
                    }
                }
            });

            if (btnGuardarNoCerrar != null) {
                // Save-and-stay passes noVolver as true, so after a successful save the screen
                // neither closes nor clears.
                btnGuardarNoCerrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_confAcc) {
                            ConfirmarGuardar(true);
                        } else {
                            GuardarRegistro(false, false, true);
                        }
                    }
                });
            }

            if (btnGuardarTxt != null) {
                btnGuardarTxt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_confAcc) {
                            ConfirmarGuardar();
                        } else {
                            GuardarRegistro();
                        }
                    }
                });
            }

            ImageButton btnCancelar = findViewById(R.id.btCancelar);
            // Cancel empties the last-activity marker and deletes the draft file before finishing,
            // so nothing of this task is restored later.
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_confAcc) {
                        ConfirmarCancelar();
                    } else {
                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        System.gc();
                    }
                }
            });


            ImageButton btnReanudar = findViewById(R.id.btReanudar);
            if (btnReanudar != null) {
                if (!_Term_ServEnEsp) {
                    btnReanudar.setVisibility(View.GONE);
                } else {
                    btnReanudar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Recuperar_EnEspera();
                        }
                    });
                }
            }


            // Photo tab controls. Save and delete act on the file picked in the spinner, capture
            // and sign add new images, and tapping the image rotates it.
            ImageButton btnFlGuardar = findViewById(R.id.btFlGuardar);
            if (btnFlGuardar != null) {
                btnFlGuardar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GuardarFichero();
                    }
                });
            }

            ImageButton btnFlBorrar = findViewById(R.id.btFlBorrar);
            if (btnFlBorrar != null) {
                btnFlBorrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BorrarFichero();
                    }
                });
            }

            ImageButton btnCapturar = findViewById(R.id.btCapturar);
            if (btnCapturar != null) {
                btnCapturar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CapturarFoto();
                    }
                });
            }

            ImageButton btnFirmar = findViewById(R.id.btFirmar);
            if (btnFirmar != null) {
                btnFirmar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CapturarFirma();
                    }
                });
            }

            ImageView imgFl = findViewById(R.id.imgFl);
            if (imgFl != null) {
                imgFl.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        RotarFoto();
                    }
                });
            }

            // Fills the file spinner for the current task. Its controls stay disabled when the
            // task has no files.
            RellenarFicheros();

            if (btnFecha != null) {
                btnFecha.requestFocus();
            }

            ScrollView lyPrincipal = findViewById(R.id.scrollServicio);
            if (lyPrincipal != null) {
                lyPrincipal.smoothScrollTo(0, 0);
            }

            // From API 34 a receiver registered at runtime must say whether it is exported. The
            // same receiver is registered either way and removed in onDestroy.
            if (android.os.Build.VERSION.SDK_INT >= 34)
                registerReceiver(bcReceiverWsGuardado, new IntentFilter("syrador.ad.cleantec.ws_tarea_guardada"), Context.RECEIVER_EXPORTED);
            else
                registerReceiver(bcReceiverWsGuardado, new IntentFilter("syrador.ad.cleantec.ws_tarea_guardada"));

            // Only factors other than 1 and above zero resize. For example, a bar 120 px high at
            // factor 1.5 becomes 180 px, truncated to an int; heights that are not positive, such
            // as wrap or match constants, are skipped.
            if (_escBotones > 0 && _escBotones != 1) {

                LinearLayout lyBotInf = findViewById(R.id.lyBotonesInf);
                if (lyBotInf != null) {
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lyBotInf.getLayoutParams();

                    if (params2.height > 0) {
                        int intAltura = (int) (params2.height * _escBotones);
                        if (intAltura > 0) {
                            params2.height = intAltura;
                            lyBotInf.setLayoutParams(params2);
                        }
                    }
                }

                if (btnFecha != null) {
                    ModifyHeight(btnFecha, _escBotones);
                }

                if (btnEmpleado != null) {
                    ModifyHeight(btnEmpleado, _escBotones);
                }

                if (btnEmpleadoRecurso != null) {
                    ModifyHeight(btnEmpleadoRecurso, _escBotones);
                }

                if (btnHIni != null) {
                    ModifyHeight(btnHIni, _escBotones);
                }

                if (btnHFin != null) {
                    ModifyHeight(btnHFin, _escBotones);
                }
            }

            // A non-empty Term_EtiqEntProductos replaces the heading text, upper-cased with French
            // locale rules.
            TextView lbServicio = findViewById(R.id.lbServicio);
            if (lbServicio != null) {
                String txtEtiqEntProductos = getApp().dbFunc().ValorParametro(SqlKeys.Term_EtiqEntProductos);
                if (!txtEtiqEntProductos.equals("")) {
                    lbServicio.setText(txtEtiqEntProductos.toUpperCase(Locale.FRANCE));
                }
            }


            // The listener stays registered for the activity's lifetime and is removed in
            // onDestroy; _act_en_pausa filters reads while the activity is paused.
            _app.addNfcLeidoListener(nfcListener);

        } catch (Exception e) {
            // Any failure during setup is only logged, so the screen can open with part of its
            // wiring missing.
            if(_app!=null) { _app.Log().LogError("Error ActivityEntregaProductos.onCreate.", e); }
        }
    }//onCreate

    @Override
    public void onDestroy() {
        // Each cleanup step has its own try block, so a failure in one step, such as unregistering
        // a receiver that was never registered, does not skip the others.
        try {
            if (bcReceiverWsGuardado != null) unregisterReceiver(bcReceiverWsGuardado);
        } catch (Exception err2) {
        }

        try {
            ImageView imgFl = findViewById(R.id.imgFl);
            if (imgFl != null) {

                if (imgFl.getDrawable() != null) {
                    // The displayed bitmap is recycled to free its pixels early. The view is then
                    // cleared so it does not draw a recycled bitmap.
                    Bitmap bm = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                    if (bm != null) {
                        bm.recycle();
                    }
                }
                System.gc();
                imgFl.setImageDrawable(null);
            }
        } catch (Exception err3) {
        }

        try {
            if (_app != null && nfcListener != null) {
                _app.removeNfcLeidoListener(nfcListener);
            }
        } catch (Exception e2) {
        }

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();

        try {

            // Cleared first, so NFC reads are accepted again.
            _act_en_pausa = false;

            // Records this screen's class name as last_activity in the default shared preferences
            // while a task is open. QuitarLastActivity resets it to an empty string, and this
            // write is skipped once the screen is closing.
            if (!_cerrarAct) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("last_activity", this.getClass().getSimpleName()).apply();
                editor.commit();
            }

            int flag;
            // From API 31 a PendingIntent must state its mutability. It is made mutable here so
            // the NFC service can add the tag extras to the intent.
            if (Build.VERSION.SDK_INT >= 31)
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            else
                flag = 0;

            // SINGLE_TOP delivers the tag intent to this same instance through onNewIntent instead
            // of starting a new copy.
            Intent intent = new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

            // Initializing intent filter since we would like to activate foreground dispatch
            // when the current activity is on focus
            IntentFilter nfcIntentFilter = new IntentFilter();
            nfcIntentFilter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            nfcIntentFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            nfcIntentFilter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

            IntentFilter[] intentFilter = new IntentFilter[]{nfcIntentFilter};

            // enabling foreground dispatch for getting intent from NFC event:
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                // Foreground dispatch gives this activity the NFC tags while it is in front.
                // onPause turns it off again.
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilter, _app.NfctechList);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.onResume.", e);
        }
    }//onResume()

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Set before the draft is saved, so NFC reads during the pause are ignored.
            _act_en_pausa = true;

            // The draft is written on every pause unless QuitarLastActivity has marked the screen
            // as closing.
            GuardarTareaPersistente();

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.onPause.", e);
        }
    }//onPause()

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Main employee picker. A numeric value becomes idEmpleado; a missing or non-numeric
            // value is ignored.
            if (requestCode == rqCode_LEmpl) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getStringExtra("value") != null) {
                            // Hay un empleado...
                            if (getApp().isNumeric(data.getStringExtra("value"))) {
                                getTarea().idEmpleado = Integer.parseInt(data.getStringExtra("value"));
                                setButtonBackgroundColorReadyEmpleado();
                                ComprobarEmpleado();
                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_LEmpl2) {

                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        if (data.getStringExtra("value") != null) {

                            if (getApp().isNumeric(data.getStringExtra("value"))) {

                                // value2 is the Externo column (index 6), returned because
                                // MostrarLEmpleados sets valuefield2 for this request. A value of
                                // 1 means the code belongs to EmpleadosExternos.
                                boolean emplExternos = false;
                                if (data.getStringExtra("value2") != null) {
                                    if (getApp().isNumeric(data.getStringExtra("value2"))) {
                                        if (Integer.parseInt(data.getStringExtra("value2")) == 1) {
                                            emplExternos = true;
                                        }
                                    }
                                }

                                // The resource employee lives in Recursos[0]. The first pick
                                // creates that line with one unit through GuardarRecurso; later
                                // picks overwrite its code and type in place.
                                boolean crearServEmpl = false;
                                if (getTarea().Recursos == null) {
                                    crearServEmpl = true;
                                } else if (getTarea().Recursos.size() < 1) {
                                    crearServEmpl = true;

                                }

                                if (crearServEmpl) {
                                    ObjTareaRecurso servEmpl = new ObjTareaRecurso();
                                    servEmpl.IdTarea = getTarea().idInterno;
                                    if (emplExternos) {
                                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.EmpleadoExterno;
                                    } else {
                                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.Empleado;
                                    }

                                    servEmpl.CodigoInterno = Integer.parseInt(data.getStringExtra("value"));
                                    servEmpl.Unidades = 1;
                                    getTarea().GuardarRecurso(servEmpl, getApp());
                                } else {
                                    ObjTareaRecurso servEmpl = getTarea().Recursos.get(0);
                                    servEmpl.CodigoInterno = Integer.parseInt(data.getStringExtra("value"));
                                    if (emplExternos) {
                                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.EmpleadoExterno;
                                    } else {
                                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.Empleado;
                                    }
                                }

                                setButtonBackgroundColorReadyEmpleadoRecurso();
                                ComprobarEmpleadoRecurso();

                                // Changing the resource employee rechecks the delivery limits of
                                // the existing product lines against the new employee. A refusal
                                // here only shows a message.
                                ComprobarMaxEntregaProductos();

                            }
                        }
                    }
                }

            } else if (requestCode == rqCode_Foto) {

                // The camera may leave the image at the _pathBmp set in CapturarFoto or return a
                // thumbnail in the data extra. When a path is set, the file on disk takes
                // precedence.
                if (resultCode == RESULT_OK && (data != null || !_pathBmp.equals(""))) {
                    ImageView imgFl = findViewById(R.id.imgFl);
                    if (imgFl != null){

                        Bitmap capturedImage = null;

                        // Cargo mediante path
                        if (!_pathBmp.equals("")) {
                            capturedImage = CargarFicheroImagen(_pathBmp);
                        }
                        //Cargo mediante bitmap
                        else
                        {
                            if (data != null) {
                                capturedImage = (Bitmap) data.getExtras().get("data");
                            }
                        }

                        if (imgFl.getDrawable() != null) {
                            Bitmap bm = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                            if (bm != null) {
                                bm.recycle();
                            }
                        }

                        System.gc();
                        imgFl.setImageBitmap(capturedImage);

                        // The new image is not saved yet. _currentNumFl set to 0 makes
                        // GuardarFichero create a new file record, and _imgCambiada makes it write
                        // the image.
                        _imgCambiada = true;
                        _imgRotada = false;
                        _currentNumFl = 0;
                        _esFirma = false;

                        ImageButton btnFlGuardar = findViewById(R.id.btFlGuardar);
                        if (btnFlGuardar != null){ btnFlGuardar.setEnabled(true); }

                        EditText txtFlNomb = findViewById(R.id.txtFlNomb);
                        if (txtFlNomb != null){
                            txtFlNomb.setText("");
                            txtFlNomb.setEnabled(true);
                        }

                    }
                }

            } else if (requestCode == rqCode_Firma) {

                if (resultCode == RESULT_OK && data != null) {

                    byte[] capturedImage = null;

                    // The signature screen returns image bytes under "firma". They are written
                    // unchanged to a .png in the capture folder, decoded for display and then
                    // saved at once through GuardarFichero, so a signature needs no separate save
                    // tap.
                    Object img = data.getExtras().get("firma");
                    if (img != null) {
                        capturedImage = (byte[]) img;

                        ImageView imgFl = findViewById(R.id.imgFl);
                        if (imgFl == null) return;

                        if (imgFl.getDrawable() != null) {
                            Bitmap bm = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                            if (bm != null) {
                                bm.recycle();
                            }
                        }

                        System.gc();

                        // The file name is the current time, to the second, plus .png.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
                        String newFileName = dateFormatter.format(new Date()) + ".png";

                        _pathBmp = _app.CarpetaCapturas() + "/" + newFileName;

                        // The stream is closed in finally, so the file handle is released even
                        // when writing fails.
                        BufferedOutputStream fOut = new BufferedOutputStream(new FileOutputStream(_pathBmp));
                        try {
                            fOut.write(capturedImage);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }

                        imgFl.setImageBitmap(BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.length));

                        _imgCambiada = true;
                        _imgRotada = false;
                        _currentNumFl = 0;
                        _esFirma = true;

                        ImageButton btnFlGuardar = findViewById(R.id.btFlGuardar);
                        if (btnFlGuardar != null) {
                            btnFlGuardar.setEnabled(true);
                        }

                        EditText txtFlNomb = findViewById(R.id.txtFlNomb);
                        if (txtFlNomb != null) {
                            txtFlNomb.setText("");
                            txtFlNomb.setEnabled(true);
                        }

                        GuardarFichero();

                    }

                }


            } else if (requestCode == rqCode_LEspera) {

                if (resultCode == RESULT_OK) {

                    if (data != null) {

                        if (data.getStringExtra("value") != null) {
                            if (getApp().isNumeric(data.getStringExtra("value"))) {

                                // Resuming an on-hold task loads it with esEnEspera set to true,
                                // which re-enables the save buttons while the task is still on
                                // hold.
                                int idTarea = Integer.valueOf(data.getStringExtra("value"));
                                CargarDatosTarea(idTarea, true);

                            }
                        }
                    }

                }


            } else if (requestCode == rqCode_LProd) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getStringExtra("value") != null) {
                            if (getApp().isNumeric(data.getStringExtra("value"))) {

                                if (_lprod_currentlin > 0) {

                                    Button btnProd = findViewById(_lprod_currentlin + lprods_numBase_bot);
                                    if (btnProd != null) {
                                        int idProd = Integer.parseInt(data.getStringExtra("value"));

                                        // An untagged button is the empty last line. A duplicate
                                        // product is refused on any line; on the empty line a new
                                        // empty line is otherwise appended before this one takes
                                        // the product. A tagged button moves its existing quantity
                                        // lines to the new product.
                                        if (btnProd.getTag() == null) {
                                            if (ExisteYaProducto(idProd)) {
                                                getApp().myToastShort("Ya Existe el Producto.");
                                                return;
                                            }
                                            NuevaLineaProducto();
                                        } else {
                                            int idProdAnt = (int) btnProd.getTag();
                                            if (idProdAnt != idProd) {
                                                if (ExisteYaProducto(idProd)) {
                                                    getApp().myToastShort("Ya Existe el Producto.");
                                                    return;
                                                }
                                                //CAMBIO LINEA
                                                CambiarProductoLinea(idProdAnt, idProd);
                                            }
                                        }

                                        // The button shows the product text and its tag holds the
                                        // product code. A tag is what marks a line as filled for
                                        // ExisteYaProducto and ComprobarLineaProducto.
                                        btnProd.setText(getApp().dbFunc().texto_Producto(idProd));
                                        btnProd.setTag(idProd);
                                    }

                                }
                            }
                        }
                    }
                }


            } else if (requestCode == rqCode_NuevoEmplExt) {

                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        // The new external employee's code arrives as an int extra, and 0 is
                        // ignored. Otherwise it creates or overwrites Recursos[0] as an external
                        // employee.
                        if (data.getIntExtra("value", 0) != 0) {

                            boolean crearServEmpl = false;
                            if (getTarea().Recursos == null) {
                                crearServEmpl = true;
                            } else if (getTarea().Recursos.size() < 1) {
                                crearServEmpl = true;

                            }

                            if (crearServEmpl) {
                                ObjTareaRecurso servEmpl = new ObjTareaRecurso();
                                servEmpl.IdTarea = getTarea().idInterno;
                                servEmpl.TipoLinea = Constantes.TipoLineaRecurso.EmpleadoExterno;
                                servEmpl.CodigoInterno = data.getIntExtra("value", 0);
                                servEmpl.Unidades = 1;
                                getTarea().GuardarRecurso(servEmpl, getApp());
                            } else {
                                ObjTareaRecurso servEmpl = getTarea().Recursos.get(0);
                                servEmpl.CodigoInterno = data.getIntExtra("value", 0);
                                servEmpl.TipoLinea = Constantes.TipoLineaRecurso.EmpleadoExterno;
                            }


                            setButtonBackgroundColorReadyEmpleadoRecurso();
                            ComprobarEmpleadoRecurso();

                        }
                    }

                }



            } else if (requestCode == 999901){

                // For request 999901 the SCAN_RESULT text is checked as an employee card number;
                // an empty text is ignored.
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    if (contents.equals("")) return;
                    ComprobarCodBar(contents);
                }

            }

        } catch (Exception e) {
            if(_app!=null){ _app.Log().LogError("Error ActivityEntregaProductos.onActivityResult.", e); }
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // With confirmation on, back asks first. Otherwise the default back handling finishes
            // without QuitarLastActivity, so the pause still writes the draft and last_activity
            // keeps this screen.
            if (_confAcc) {
                ConfirmarCancelar();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e1) {
            getApp().Log().LogError("Error ActivityEntregaProductos.onBackPressed.", e1);
        }
    }


    // --------------------------------------------------------------------
    // FUNCIONES
    // --------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog path keyed by id. It builds the same pickers as MostrarDialogo, which shows them
        // directly.
        Calendar c = Calendar.getInstance();
        switch (id) {
            case DATE_DIALOG_ID:
                c.setTime(getTarea().Fecha);
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

            case HINI_DIALOG_ID:
                c.setTime(getTarea().HIni);
                return new TimePickerDialog(this, mHIniListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

            case HFIN_DIALOG_ID:
                // An end time equal to the empty date opens the picker at the current time
                // instead.
                if (getTarea().HFin.equals(new FechaVacia().getDate())) {
                    c.setTime(new Date(System.currentTimeMillis()));
                } else {
                    c.setTime(getTarea().HFin);
                }
                return new TimePickerDialog(this, mHFinListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

        }
        return null;
    }

    /**
     * Opens a picker seeded from the task: the date from Fecha, the start from HIni, and the end
     * from HFin, or the current time while HFin is still the empty date. The chosen values come
     * back through the three listeners below.
     */
    private void MostrarDialogo(int id) {
        try {
            Calendar c = Calendar.getInstance();

            if (id == DATE_DIALOG_ID) {
                c.setTime(getTarea().Fecha);
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                (new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay)).show();
            } else if (id == HINI_DIALOG_ID) {
                c.setTime(getTarea().HIni);
                (new TimePickerDialog(this, mHIniListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true)).show();
            } else if (id == HFIN_DIALOG_ID) {
                if (getTarea().HFin.equals(new FechaVacia().getDate())) {
                    c.setTime(new Date(System.currentTimeMillis()));
                } else {
                    c.setTime(getTarea().HFin);
                }
                (new TimePickerDialog(this, mHFinListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true)).show();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.MostrarDialogo.", e);
        }
    }


    /**
     * Marks the screen as closing, empties last_activity and deletes the draft file. Callers run
     * it before setResult and finish, so the onPause that follows finds _cerrarAct set and writes
     * nothing.
     */
    private void QuitarLastActivity() {
        try {

            _cerrarAct = true;

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("last_activity", "").apply();
            editor.commit();

            File filePersistencia = getApplicationContext().getFileStreamPath("objEntregaProductos.ser");
            if (filePersistencia.exists()) {
                filePersistencia.delete();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.QuitarLastActivity.", e);
        }
    }


    /**
     * Creates the task lazily so callers never see null, even after reading a draft gave null.
     */
    private ObjTarea getTarea() {
        if (_objTar == null) {
            _objTar = new ObjTarea();
        }
        return _objTar;
    }


    /**
     * Resets the employee button to the generic label, then shows the employee's text when
     * idEmpleado is positive, so clearing the code also clears the name.
     */
    private void ComprobarEmpleado() {
        try {
            Button btnEmpleado = findViewById(R.id.btEmpleado);
            if (btnEmpleado == null) return;

            btnEmpleado.setText(getResources().getString(R.string.lb_empleado));

            if (getTarea().idEmpleado > 0) {
                btnEmpleado.setText(getApp().dbFunc().texto_Empleado(getTarea().idEmpleado));
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ComprobarEmpleado.", e);
        }
    }

    /**
     * Shows Recursos[0] by its line type, because internal and external employees are looked up
     * with different calls. Other types, or no resource line at all, keep the generic label.
     */
    private void ComprobarEmpleadoRecurso() {
        try {
            Button btnEmpleadoRecurso = findViewById(R.id.btEmpleadoRecurso);
            if (btnEmpleadoRecurso == null) return;

            btnEmpleadoRecurso.setText(getResources().getString(R.string.lb_empleado));

            if (getTarea().Recursos == null) {

            } else if (getTarea().Recursos.size() < 1) {
            } else {

                int idEmpREc = getTarea().Recursos.get(0).CodigoInterno;

                if (getTarea().Recursos.get(0).TipoLinea == Constantes.TipoLineaRecurso.Empleado) {
                    btnEmpleadoRecurso.setText(getApp().dbFunc().texto_Empleado(idEmpREc));
                } else if (getTarea().Recursos.get(0).TipoLinea == Constantes.TipoLineaRecurso.EmpleadoExterno) {
                    btnEmpleadoRecurso.setText(getApp().dbFunc().texto_EmpleadoExterno(idEmpREc));
                }

            }


        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ComprobarEmpleadoRecurso.", e);
        }
    }

    public void MostrarLEmpleados() {
        MostrarLEmpleados(rqCode_LEmpl);
    }

    /**
     * Builds the SQL for ActivityLTabla. It selects internal employees with codes above zero,
     * narrowed by the configured area, zone and group filters; for rqCode_LEmpl2 it can add all
     * external employees through a union. Rows are ordered by name.
     */
    public void MostrarLEmpleados(int requestCode) {
        try {
            String strSQL = " SELECT EP.CodigoInterno, ";
            // With Term_Ocultar_CodEmpleado the code column becomes an empty string, so the select
            // still has seven columns for the union and the width list.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) {
                strSQL += " EP.Codigo, ";
            } else {
                strSQL += " '' AS Codigo, ";
            }

            strSQL += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado,  EP.CodigoGrupo, EP.CodigoZona, EP.NumeroTarjeta, 0 AS Externo ";
            strSQL += " FROM Empleados AS EP ";
            strSQL += " WHERE EP.CodigoInterno > 0 ";

            // Each filter is a comma-separated list turned into SQL by FiltroSql_StringArray on
            // the EP alias. An empty list adds nothing.
            if (!getApp().dbFunc().cEmp_flt_Areas().equals("")) {
                String[] lstAreas = getApp().dbFunc().cEmp_flt_Areas().split(",");
                strSQL += getApp().dbFunc().FiltroSql_StringArray(lstAreas, "EP", "CodigoArea");
            }

            if (!getApp().dbFunc().cEmp_flt_Zonas().equals("")) {
                String[] lstZonas = getApp().dbFunc().cEmp_flt_Zonas().split(",");
                strSQL += getApp().dbFunc().FiltroSql_StringArray(lstZonas, "EP", "CodigoZona");
            }

            if (!getApp().dbFunc().cEmp_flt_GruposEmpleados().equals("")) {
                String[] lstGrpEmpl = getApp().dbFunc().cEmp_flt_GruposEmpleados().split(",");
                strSQL += getApp().dbFunc().FiltroSql_StringArray(lstGrpEmpl, "EP", "CodigoGrupo");
            }

            if ((requestCode == rqCode_LEmpl2) && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_EmpleadosExternos)) {
                strSQL += " UNION ";

                strSQL += " SELECT EP.CodigoInterno, EP.Codigo,  ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado,  EP.CodigoGrupo, EP.CodigoZona, EP.NumeroTarjeta, 1 AS Externo ";
                strSQL += " FROM EmpleadosExternos AS EP ";
                // External employees use a nonzero test instead of above zero, and no area, zone
                // or group filter is applied to them.
                strSQL += " WHERE EP.CodigoInterno <> 0 ";
            }

            strSQL += " ORDER BY Empleado ";

            Intent i = new Intent(this, ActivityLTabla.class);
            i.putExtra("sql", strSQL);
            String title = getResources().getString(R.string.lb_empleado);
            i.putExtra("titulo", title);
            i.putExtra("valuefield", 0);

            // Only the resource picker asks for column 6, the Externo flag, to be returned as
            // value2.
            if (requestCode == rqCode_LEmpl2) {
                i.putExtra("valuefield2", 6);
            }

            // Seven widths, one for each selected column, in select order.
            i.putExtra("cols_width", "0;0.6;1.8;1;1;1;0.5");
            startActivityForResult(i, requestCode);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.MostrarLEmpleados.", e);
        }
    }//MostrarLEmpleados()


    // Date picker **************************************
    private static final int DATE_DIALOG_ID = 0;
    private static final int HINI_DIALOG_ID = 1;
    private static final int HFIN_DIALOG_ID = 2;

    /**
     * The date listener keeps the time of day at the moment of selection, because it starts from
     * Calendar.getInstance(). HIni and HFin keep their own dates until a time is picked again.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, monthOfYear, dayOfMonth);
                    getTarea().Fecha = c.getTime();
                    MostrarFecha();
                    setButtonBackGroundColorReadyDate();
                }
            };

    /**
     * Start and end times are rebuilt on the task's date. For example, Fecha on the 5th with 09:30
     * picked gives HIni at 09:30 on the 5th, whatever day HIni held before.
     */
    private TimePickerDialog.OnTimeSetListener mHIniListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(getTarea().Fecha);
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    c.set(mYear, mMonth, mDay, hourOfDay, minute);
                    getTarea().HIni = c.getTime();
                    MostrarHIni();
                    setButtonBackGroundColorReadyHIni();
                }
            };

    private TimePickerDialog.OnTimeSetListener mHFinListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(getTarea().Fecha);
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    c.set(mYear, mMonth, mDay, hourOfDay, minute);
                    getTarea().HFin = c.getTime();
                    MostrarHFin();
                    setButtonBackGroundColorReadyHFin();
                }
            };

    // actualiza etiquetas
    private void MostrarFecha() {
        try {
            Button btnFecha = findViewById(R.id.btFecha);
            if (btnFecha == null) return;

            // Dates and times are formatted with the French locale, the same locale used when
            // onCreate compares days.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            btnFecha.setText(getResources().getString(R.string.lb_fecha) + ": " + dateFormatter.format(getTarea().Fecha));
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.MostrarFecha.", e);
        }
    }//MostrarFecha()

    private void MostrarHIni() {
        try {
            Button btnHIni = findViewById(R.id.btHIni);
            if (btnHIni == null) return;

            SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            btnHIni.setText(getResources().getString(R.string.lb_hora_inicio) + ": " + dateFormatter.format(getTarea().HIni));
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.MostrarHIni.", e);
        }
    }//MostrarHIni

    private void MostrarHFin() {
        try {
            Button btnHFin = findViewById(R.id.btHFin);
            if (btnHFin == null) return;

            SimpleDateFormat dateFormatterHFin = new SimpleDateFormat("HH:mm", Locale.FRANCE);

            // In real-time mode an end time of 00:00 means the task has not ended and is shown
            // blank. GuardarRegistro fills it with the current time on save.
            if (dateFormatterHFin.format(getTarea().HFin).equals("00:00") && _tiempo_real) {
                btnHFin.setText("");
            } else {
                btnHFin.setText(dateFormatterHFin.format(getTarea().HFin));
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.MostrarHFin.", e);
        }
    }//MostrarHFin

    // color de la barra inferior de botones.
    public void setButtonGuardarAceptarBackgroundColor(int _color) {
        // Paints each button of the bottom bar with the given background resource; buttons missing
        // from the layout are skipped.
        try {
            Button btnGuardarTexto = (Button) findViewById(R.id.btGuardarTxt);
            if (btnGuardarTexto != null) btnGuardarTexto.setBackgroundResource(_color);
            ImageButton btnGuardar = findViewById(R.id.btGuardar);
            if (btnGuardar != null) btnGuardar.setBackgroundResource(_color);
            ImageButton btnCancelar = findViewById(R.id.btCancelar);
            if (btnCancelar != null) btnCancelar.setBackgroundResource(_color);
            ImageButton btnEnEspera = findViewById(R.id.btEnEspera);
            if (btnEnEspera != null) btnEnEspera.setBackgroundResource(_color);
            ImageButton btnReanudar = findViewById(R.id.btReanudar);
            if (btnReanudar != null) btnReanudar.setBackgroundResource(_color);
            ImageButton btnGuardarNoCerrar = findViewById(R.id.btGuardarNoCerrar);
            if (btnGuardarNoCerrar != null) {btnGuardarNoCerrar.setBackgroundResource(_color);}

        } catch (Exception e) {
            if(_app!=null) { _app.Log().LogError("Error ActivityEntregaProductos.setButtonGuardarAceptarBackgroundColor.", e); }
        }
    }

    //Boton boton Empleado.
    private void setButtonBackgroundColorReadyEmpleado() {
        // These setters give a button the blue2 background once its value has been chosen in a
        // picker or list.
        Button btnEmpleado = findViewById(R.id.btEmpleado);
        if (btnEmpleado != null) {
            btnEmpleado.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyEmpleadoRecurso() {
        Button btnEmpleadoRecurso = findViewById(R.id.btEmpleadoRecurso);
        if (btnEmpleadoRecurso != null) {
            btnEmpleadoRecurso.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackGroundColorReadyDate() {
        Button btnFecha = findViewById(R.id.btFecha);
        if (btnFecha != null) {
            btnFecha.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackGroundColorReadyHIni() {
        Button btnHIni = findViewById(R.id.btHIni);
        if (btnHIni != null) {
            btnHIni.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackGroundColorReadyHFin() {
        Button btnHFin = findViewById(R.id.btHFin);
        if (btnHFin != null) {
            btnHFin.setBackgroundResource(R.color.blue2);
        }
    }


    /**
     * Scales a fixed-height control by the factor and truncates the result, so 48 px at 1.25 gives
     * 60 px. Results that are not positive, and layout heights that are negative constants such as
     * wrap or match, are left unchanged. The EditText and LinearLayout overloads repeat this
     * logic.
     */
    private void ModifyHeight(Button cntrol, Double _escBotones) {

        try {
            if (cntrol == null) return;
            if (_escBotones <= 0 || _escBotones == 1) return;

            ViewGroup.LayoutParams params00;
            params00 = cntrol.getLayoutParams();

            if (params00.height > 0) {

                int intAltura = (int) (params00.height * _escBotones);
                if (intAltura > 0) {
                    params00.height = intAltura;
                    cntrol.setLayoutParams(params00);
                }

            }

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityEntregaProductos.ModifyHeight.", e);
        }
    }

    private void ModifyHeight(EditText cntrol, Double _escBotones) {

        try {
            if (cntrol == null) return;
            if (_escBotones <= 0 || _escBotones == 1) return;

            ViewGroup.LayoutParams params00;
            params00 = cntrol.getLayoutParams();

            if (params00.height > 0) {

                int intAltura = (int) (params00.height * _escBotones);
                if (intAltura > 0) {
                    params00.height = intAltura;
                    cntrol.setLayoutParams(params00);
                }

            }

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityEntregaProductos.ModifyHeight.", e);
        }
    }

    private void ModifyHeight(LinearLayout cntrol, Double _escBotones) {

        try {
            if (cntrol == null) return;
            if (_escBotones <= 0 || _escBotones == 1) return;

            ViewGroup.LayoutParams params00;
            params00 = cntrol.getLayoutParams();

            if (params00.height > 0) {

                int intAltura = (int) (params00.height * _escBotones);
                if (intAltura > 0) {
                    params00.height = intAltura;
                    cntrol.setLayoutParams(params00);
                }

            }

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityEntregaProductos.ModifyHeight.", e);
        }
    }


    /**
     * Serializes the whole task, including its product, resource and file lists, into
     * objEntregaProductos.ser in private storage. ObjTarea and each object it holds must be
     * Serializable, otherwise the write fails and is only logged.
     */
    private void GuardarTareaPersistente() {
        try {
            if (_objTar == null) return;
            if (_cerrarAct) {
                return;
            }

            FileOutputStream fos = getApplicationContext().openFileOutput("objEntregaProductos.ser", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(_objTar);

                os.close();
            } finally {
                fos.close();
            }

        } catch (NotSerializableException ex) {
            getApp().Log().LogError("Error ServicioModActivity.GuardarTareaPersistente(0).", ex);
        } catch (Exception e) {
            getApp().Log().LogError("Error ServicioModActivity.GuardarTareaPersistente.", e);
        }

    }


    /**
     * Restores the draft written by GuardarTareaPersistente when the file exists and the activity
     * is not being recreated, then refreshes every view from it. A positive idInterno marks it as
     * a stored task, so the edit locks in onCreate apply to it.
     */
    private void RecuperarTareaPersistente() {
        try {
            if (_InstanceState) return;
            if (!(getApplicationContext().getFileStreamPath("objEntregaProductos.ser").exists())) return;

            FileInputStream fis = getApplicationContext().openFileInput("objEntregaProductos.ser");
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                _objTar = (ObjTarea) is.readObject();
                is.close();
            } finally {
                fis.close();
            }

            if (_objTar == null) return;

            MostrarFecha();
            MostrarHFin();
            MostrarHIni();

            ComprobarEmpleado();
            ComprobarEmpleadoRecurso();

            EditText txtObservaciones = findViewById(R.id.txtObserv);
            if (txtObservaciones != null) {
                txtObservaciones.setText(_objTar.Observaciones);
            }

            if (_objTar.idInterno <= 0) {
                _modServ = false;
            } else {
                _modServ = true;
            }

            CargarBotonesProductos();

            RellenarFicheros();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.RecuperarTareaPersistente.", e);
        }
    }


    /**
     * Request codes for startActivityForResult. They differ from each other so onActivityResult
     * can tell the answers apart.
     */
    private static final int rqCode_LEmpl = 1005;
    private static final int rqCode_LEmpl2 = 1015;
    private static final int rqCode_LProd = 1041;
    private static final int rqCode_NuevoEmplExt = 4101;
    private static final int rqCode_LEspera = 3031;

    private static final int rqCode_Foto = 1888;
    private static final int rqCode_Firma = 1889;

    private static final int lprods_numBase = 4004000;
    private static final int lprods_numBase_bot = 4005000;
    private static final int lprods_numBase_devol = 4006000;
    private static final int lprods_numBase_entg = 4007000;


    private void RellenarFicheros() {
        RellenarFicheros(0);
    }

    /**
     * Rebuilds the file spinner from the task's files, with a placeholder of id -1 first. A numFl
     * above zero selects that file and puts its name in the name field. The name, save and delete
     * controls are enabled only when the task has files.
     */
    private void RellenarFicheros(int numFl) {
        try {
            Spinner cmbFl = findViewById(R.id.CmbFichero);
            EditText txtFlNombre = findViewById(R.id.txtFlNomb);
            ImageButton btnFlGuardar = findViewById(R.id.btFlGuardar);
            ImageButton btnFlBorrar = findViewById(R.id.btFlBorrar);

            if (cmbFl == null) return;

            txtFlNombre.setText("");
            boolean hayElementos = false;

            LinkedList<ObjetoCombo> list = new LinkedList<>();

            if (getTarea().Ficheros != null) {
                if (getTarea().Ficheros.size() > 0) {
                    hayElementos = true;
                }
            }

            // The placeholder's id of -1 makes a selection of it load nothing in CargarFichero.
            String NombreFile = "Imagen No Seleccionada"; //texto en la primera posicion
            ObjetoCombo itemComb = new ObjetoCombo(-1, NombreFile);
            list.add(itemComb);

            for (ObjTareaFichero objFile : getTarea().Ficheros) {

                // A file without a name of its own shows the last segment of its path, so a path
                // ending in /abc.jpg shows abc.jpg.
                NombreFile = objFile.NombreFichero;
                if (NombreFile.equals("")) {
                    if (!objFile.RutaFichero.equals("")) {
                        NombreFile = objFile.RutaFichero.substring(objFile.RutaFichero.lastIndexOf("/") + 1);
                    }
                }

                itemComb = new ObjetoCombo(objFile.NumFichero, NombreFile);
                list.add(itemComb);

                if (numFl > 0) {
                    if (numFl == objFile.NumFichero) {
                        txtFlNombre.setText(NombreFile);
                    }
                }
            }

            ArrayAdapter<ObjetoCombo> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
            cmbFl.setAdapter(adapter);
            txtFlNombre.setEnabled(hayElementos);
            btnFlGuardar.setEnabled(hayElementos);
            btnFlBorrar.setEnabled(hayElementos);
            cmbFl.setEnabled(hayElementos);

            // Selections are handled by MyOnItemSelectedListener, which loads the chosen file into
            // the view.
            if (cmbFl.getOnItemClickListener() == null) {
                cmbFl.setOnItemSelectedListener(new MyOnItemSelectedListener());
            }

            if (numFl > 0) {
                for (int i = 0; i < cmbFl.getCount(); i++) {
                    if (numFl == adapter.getItem(i).getId()) {
                        // The spinner's tag records the selected file number as text.
                        cmbFl.setTag(String.valueOf(numFl));
                        cmbFl.setSelection(i);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.RellenarFicheros.", e);
        }
    }

    //Carga de las propiedades del fichero

    private boolean _imgCambiada = false;
    /**
     * State of the image on the file tab: whether it differs from the saved file, whether it was
     * rotated, which file number it belongs to (0 for a new capture), an optional bitmap override,
     * its path on disk and whether it is a signature. GuardarFichero and RotarFoto read these
     * fields; captures and CargarFichero reset them.
     */
    private boolean _imgRotada = false;
    private int _currentNumFl = 0;
    private Bitmap _currentBmp = null;
    private String _pathBmp = "";
    private boolean _esFirma = false;

    /**
     * Clears the image view and its state. For a positive _currentNumFl it then finds that file in
     * the task, shows its name and decodes its image from RutaFichero; delete is enabled only when
     * the file is found.
     */
    private void CargarFichero() {
        try {

            _imgCambiada = false;
            _currentBmp = null;
            _pathBmp = "";

            ImageButton btnFlBorrar = findViewById(R.id.btFlBorrar);
            if (btnFlBorrar != null) {
                btnFlBorrar.setEnabled(false);
            }

            EditText txtFlNomb = findViewById(R.id.txtFlNomb);
            if (txtFlNomb != null) {
                txtFlNomb.setText("");
            }

            ImageView imgFl = findViewById(R.id.imgFl);
            if (imgFl != null) {

                if (imgFl.getDrawable() != null) {
                    Bitmap bm = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                    if (bm != null) {
                        bm.recycle();
                    }
                }
                System.gc();
                imgFl.setImageDrawable(null);
            }

            // The placeholder entry (id -1), or no selection, stops here and leaves the view
            // empty.
            if (_currentNumFl <= 0) return;

            for (ObjTareaFichero file : getTarea().Ficheros) {
                if (file.NumFichero == _currentNumFl) {

                    _imgCambiada = false;
                    _imgRotada = false;
                    _currentBmp = null;
                    _esFirma = file.EsFirma;

                    if (btnFlBorrar != null) {
                        btnFlBorrar.setEnabled(true);
                    }

                    txtFlNomb.setText(file.NombreFichero);

                    if (!file.RutaFichero.equals("")) {
                        _pathBmp = file.RutaFichero;

                        Bitmap bm = CargarFicheroImagen(file.RutaFichero);
                        if (imgFl != null) {
                            imgFl.setImageBitmap(bm);
                        }

                    }

                    break;
                }
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CargarFichero.", e);
        }
    }

    /**
     * Spinner listener. Picking an entry makes its id the current file number and reloads the
     * view; losing the selection clears it.
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            if (parent.getId() == R.id.CmbFichero) {
                _currentNumFl = ((ObjetoCombo) parent.getItemAtPosition(pos)).getId();
                CargarFichero();
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {

            if (parent.getId() == R.id.CmbFichero) {
                _currentNumFl = 0;
                CargarFichero();
            }

        }
    }

    /**
     * Decodes an image file scaled to fit within 1600 by 1600 while keeping its shape, and returns
     * a mutable RGB_565 copy. An empty path, a missing file or a decoding error gives null.
     */
    private Bitmap CargarFicheroImagen(String Path) {
        Bitmap ret = null;

        try {
            if (Path.equals("")) return null;
            File file = new File(Path);

            if (!file.exists()) return null;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, only the dimensions are read into options and no pixels
            // are allocated.
            BitmapFactory.decodeFile(Path, options);

            int maxW = 1600;
            int maxH = 1600;

            if (options.outHeight > maxH || options.outWidth > maxW) {

                // Example: a 4000x3000 image has a ratio of 1.33. As a landscape image it keeps
                // the width of 1600 and gets a height of 1600/1.33 = 1200, so
                // calculateInSampleSize receives ratios of 4000/1600 and 3000/1200, both 2.5.
                double imageRatio = (double) options.outWidth / options.outHeight;

                if (options.outWidth >= options.outHeight) {
                    maxH = (int) (maxW / imageRatio);
                } else {
                    maxW = (int) (imageRatio * maxH);
                }

                options.inSampleSize = calculateInSampleSize(options, maxW, maxH);

            }

            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(Path, options);

            // The decoded bitmap is copied to RGB_565, which uses two bytes per pixel, and the
            // copy is made mutable.
            ret = bitmap.copy(Bitmap.Config.RGB_565, true);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CargarFicheroImagen.", e);
        }

        return ret;

    }

    /**
     * Picks the smaller of the two rounded size ratios, so the decoded image stays at least about
     * the requested size on one side. Images already within the bounds get 1, and the example
     * above gives round(2.5) = 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height
            // and width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    private void CargarDatosTarea(int idServ) {
        CargarDatosTarea(idServ, false);
    }

    /**
     * Loads a stored task by id, marks the screen as editing a stored task and refreshes every
     * view. With esEnEspera, a task still on hold and on-hold handling on, the save buttons are
     * re-enabled and undimmed; otherwise _noModificar locks them. Ids of 0 or less are ignored.
     */
    private void CargarDatosTarea(int idServ, boolean esEnEspera) {
        if (idServ <= 0) return;

        try {
            _modServ = true;

            // The returned object replaces the current task entirely, so any unsaved edits are
            // dropped.
            _objTar = getApp().dtTareas().getRegistroTarea(idServ);

            MostrarFecha();
            MostrarHFin();
            MostrarHIni();

            ComprobarEmpleado();
            ComprobarEmpleadoRecurso();

            EditText txtObservaciones = findViewById(R.id.txtObserv);
            if (txtObservaciones != null) {
                txtObservaciones.setText(_objTar.Observaciones);
            }

            CargarBotonesProductos();

            ImageButton btnEnEspera = findViewById(R.id.btEnEspera);
            ImageButton btnGuardar = findViewById(R.id.btGuardar);
            ImageButton btnGuardarNoCerrar = findViewById(R.id.btGuardarNoCerrar);
            Button btnGuardarTxt = findViewById(R.id.btGuardarTxt);

            if (esEnEspera && _objTar.EnEspera && _Term_ServEnEsp) {

                if (btnGuardar != null) {
                    btnGuardar.setEnabled(true);
                    btnGuardar.setImageAlpha(255);
                }

                if (btnGuardarNoCerrar != null) {
                    btnGuardarNoCerrar.setEnabled(true);
                    btnGuardarNoCerrar.setImageAlpha(255);
                }

                if (btnEnEspera != null) {
                    btnEnEspera.setEnabled(true);
                    btnEnEspera.setImageAlpha(255);
                }

                if (btnGuardarTxt != null) {
                    btnGuardarTxt.setEnabled(true);
                }

            } else if (_noModificar && _modServ) {

                if (btnGuardar != null) {
                    btnGuardar.setEnabled(false);
                    btnGuardar.setImageAlpha(95);
                }

                if (btnGuardarNoCerrar != null) {
                    btnGuardarNoCerrar.setEnabled(false);
                    btnGuardarNoCerrar.setImageAlpha(95);
                }
                if (btnEnEspera != null) {
                    btnEnEspera.setEnabled(false);
                    btnEnEspera.setImageAlpha(95);
                }

                if (btnGuardarTxt != null) {
                    btnGuardarTxt.setEnabled(false);
                }

            }

            RellenarFicheros();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CargarDatosTarea.", e);
        }
    }


    /**
     * Saving as on hold goes through GuardarRegistro with enEspera set to true. That flag only
     * stops the end time from being filled with the current time; the rest is a normal save.
     */
    private void Servicio_EnEspera() {

        try {
            GuardarRegistro(false, true);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.Servicio_EnEspera.", e);
        }
    }//Servicio_EnEspera


    /**
     * Used by both buttons of the cancel dialog. Only the positive button closes, deleting the
     * draft and returning RESULT_CANCELED.
     */
    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == Dialog.BUTTON_POSITIVE) {
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                System.gc();
            }
        }
    };

    /**
     * A positive answer saves with the default close-or-clear behaviour. resultGuardarServicio2
     * saves with noVolver instead, so the screen stays as it is.
     */
    DialogInterface.OnClickListener resultGuardarServicio = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == Dialog.BUTTON_POSITIVE) {
                GuardarRegistro();
            }
        }
    };

    DialogInterface.OnClickListener resultGuardarServicio2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == Dialog.BUTTON_POSITIVE) {
                GuardarRegistro(false, false, true);
            }
        }
    };

    private void ConfirmarCancelar() {
        try {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir))
                    .setPositiveButton("Yes", resultCancelar)
                    .setNegativeButton("No", resultCancelar)
                    .show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ConfirmarCancelar.", e);
        }
    }

    private void ConfirmarGuardar() {
        ConfirmarGuardar(false);
    }

    /**
     * noCerrar chooses which listener the Yes button triggers. No is routed to the same listener,
     * which does nothing for it.
     */
    private void ConfirmarGuardar(boolean noCerrar) {
        try {
            if (noCerrar) {
                new AlertDialog.Builder(this)
                        .setMessage("¿Desea Guardar el Servicio?")
                        .setPositiveButton("Yes", resultGuardarServicio2)
                        .setNegativeButton("No", resultGuardarServicio2)
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("¿Desea Guardar el Servicio?")
                        .setPositiveButton("Yes", resultGuardarServicio)
                        .setNegativeButton("No", resultGuardarServicio)
                        .show();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ConfirmarGuardar.", e);
        }
    }

    /**
     * Opens the list of on-hold tasks of this service type from the PDA_Tareas table. The chosen
     * id comes back under rqCode_LEspera.
     */
    private void Recuperar_EnEspera() {
        try {

            String strSQL = getApp().dbFunc().sqlLServiciosEspera_pda(_tipserv_def);

            Intent i = new Intent(this, ActivityLTabla.class);
            i.putExtra("sql", strSQL);
            String title = getResources().getString(R.string.chk_servicios_en_espera);
            i.putExtra("titulo", title);
            i.putExtra("tabla", "PDA_Tareas");
            i.putExtra("valuefield", 0);

            String cw = getApp().dbFunc().ValorParametro(SqlKeys.Term_LServ_Anchos);
            // A configured width list whose first semicolon is not at position 0 is used after two
            // leading zero widths. Otherwise the defaults get one more column when
            // Servicios_DestTraspLista is on and another when CodSeg_Servicios is on; with both
            // off the list is 0;0;0.7;0.7;0.7;1.8;1.8;1.4;0.9;1.4.
            if (cw.indexOf(";") > 0) {
                i.putExtra("cols_width", "0;0;" + cw);
            } else {

                cw = "0;0;0.7;0.7;0.7;1.8;1.8;1.4";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Servicios_DestTraspLista)) {
                    cw = "0;0;0.7;0.7;0.7;1.8;1.8;1.4;1.8";
                }

                cw += ";0.9";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios)) {
                    cw += ";1.4";
                }
                cw += ";1.4";
                i.putExtra("cols_width", cw);
            }

            startActivityForResult(i, rqCode_LEspera);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.Recuperar_EnEspera.", e);
        }
    }


    /**
     * Saves the image on screen as a file of the task. The record carries the current file number
     * (0 for a new capture), the signature flag and the typed name. The image is written through
     * GenerarFicheroImagen only when it changed or the record has no path yet, using _pathBmp as
     * the path when that is set. The task then stores the record, and the spinner is rebuilt on
     * the record's number.
     */
    private void GuardarFichero() {
        try {

            ImageView imgFl = findViewById(R.id.imgFl);
            if (imgFl == null) return;

            // An empty view shows a message instead of saving.
            if (imgFl.getDrawable() == null) {
                getApp().myToastShort(R.string.msg_fichero_vacio);
                return;
            }

            ObjTareaFichero file = new ObjTareaFichero();
            file.IdTarea = getTarea().idInterno;
            file.NumFichero = _currentNumFl;
            file.EsFirma = _esFirma;

            EditText txtFlNomb = findViewById(R.id.txtFlNomb);
            if (txtFlNomb != null) {
                file.NombreFichero = txtFlNomb.getText().toString();
            }

            if (_imgCambiada || file.RutaFichero.equals("")) {

                if (!_pathBmp.equals("")) {
                    file.RutaFichero = _pathBmp;
                }

                // When _currentBmp is set, it takes precedence over the displayed bitmap.
                Bitmap capturedImage = _currentBmp;
                if (capturedImage == null) {
                    capturedImage = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                }

                _app.dtTareas().GenerarFicheroImagen(file, capturedImage, _imgRotada, _esFirma);

            }

            if (getTarea().GuardarFichero(file)) {
                getApp().myToast_guardado(R.string.lb_fichero);
                RellenarFicheros(file.NumFichero);
                _currentNumFl = file.NumFichero;
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.GuardarFichero.", e);
        }
    }//GuardarFichero

    /**
     * Deletes the selected file from the task by task id and file number. On success the view, the
     * name and the image state are reset and the spinner goes back to the placeholder.
     */
    private void BorrarFichero() {
        try {

            if (_currentNumFl <= 0) return;

            ObjTareaFichero file = new ObjTareaFichero();
            file.IdTarea = getTarea().idInterno;
            file.NumFichero = _currentNumFl;

            if (getTarea().BorrarFichero(file)) {
                getApp().myToastShort(R.string.msg_fichero_borrado);

                EditText txtFlNomb = findViewById(R.id.txtFlNomb);
                if (txtFlNomb != null) {
                    txtFlNomb.setText("");
                }

                ImageView imgFl = findViewById(R.id.imgFl);
                if (imgFl != null) {

                    if (imgFl.getDrawable() != null) {
                        ((BitmapDrawable) imgFl.getDrawable()).getBitmap().recycle();
                    }

                    System.gc();
                    imgFl.setImageBitmap(null);
                }

                _currentNumFl = 0;
                _currentBmp = null;
                _pathBmp = "";

                RellenarFicheros();

            } else {
                getApp().myToastShort(R.string.msg_fichero_no_borrado);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.BorrarFichero.", e);
        }
    }

    /**
     * Starts the camera to write a JPEG named by the current time in the capture folder. The path
     * is kept in _pathBmp so onActivityResult can load the full image from it. Term_CamaraFrontal
     * asks for the front camera through an extra.
     */
    public void CapturarFoto() {
        try {

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);

            String newFileName = dateFormatter.format(new Date()) + ".jpg";

            _pathBmp = _app.CarpetaCapturas() + "/" + newFileName;

            File imageFileName = new File(_pathBmp);

            Uri outFileUri = Uri.fromFile(imageFileName);

            // From API 24 the output URI comes from FileProvider. getUriForFile throws unless a
            // provider with this authority covers the capture folder; the exception is then logged
            // and the camera is not started.
            if (Build.VERSION.SDK_INT >= 24) {
                outFileUri = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", imageFileName);
            }

            Intent intCamara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal)) {
                intCamara.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }

            intCamara.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
            intCamara.putExtra("return-data", true);

            // Grants the camera app write access to the URI it is given.
            intCamara.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(intCamara, rqCode_Foto);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CapturarFoto.", ex);
        }
    }//TakePicture

    /**
     * Opens the signature screen. Its bytes come back under "firma" with rqCode_Firma.
     */
    public void CapturarFirma() {
        try {

            Intent intFirma = new Intent(this, ActivityFirma.class);

            startActivityForResult(intFirma, rqCode_Firma);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CapturarFirma.", ex);
        }
    }


    /**
     * Rotates the shown image 90 degrees clockwise on each tap and marks it as changed and
     * rotated, so the next GuardarFichero writes the file again with _imgRotada set.
     */
    public void RotarFoto() {


        try {

            ImageView imgFl = findViewById(R.id.imgFl);
            if (imgFl == null) return;

            if (imgFl.getDrawable() != null) {

                Bitmap bitmap = _currentBmp;

                if (bitmap == null) {
                    bitmap = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                }

                //Create the matrix to use for the transform
                Matrix matrix = new Matrix();

                //set the angle of rotation
                matrix.postRotate(90);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                // The source is recycled as soon as a separate copy exists, and the copy right after
                // the rotation, so at most two full-size bitmaps exist at once.
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
                System.gc();

                //use the matrix to transform the scaled Bitmap
                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                scaledBitmap.recycle();

                //Set the ImageView
                imgFl.setImageBitmap(rotatedBitmap);

                // Both flags are read by GuardarFichero, which passes the rotation flag on to
                // GenerarFicheroImagen.
                _imgCambiada = true;
                _imgRotada = true;

            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.RotarFoto.", e);
        } finally {
            try {
                System.gc();
            } catch (Exception e1) {
            }
        }

    }

    /**
     * Starts a fresh task but keeps the employee, service type and site, then clears the product
     * lines, observations and file state and returns to the first tab.
     */
    private void LimpiarDatos(boolean focusFecha) {
        try {

            // The employee is kept through the reset, so consecutive records stay with the same
            // person.
            int idEmp = getTarea().idEmpleado;

            // A new ObjTarea replaces the old one, so later edits never touch the object that was
            // just saved.
            _objTar = new ObjTarea();
            _objTar.idEmpleado = idEmp;
            _objTar.TipoServicio = _tipserv_def;
            _objTar.idSitio = _Term_CodSitio;

            // Views are refreshed after the swap so they show the new task's values.
            MostrarFecha();
            MostrarHFin();
            MostrarHIni();

            ComprobarEmpleado();
            ComprobarEmpleadoRecurso();
            CargarBotonesProductos();

            EditText txtObservaciones = findViewById(R.id.txtObserv);
            if (txtObservaciones != null) {
                txtObservaciones.setText("");
            }

            if (mTabHost != null){
                mTabHost.setCurrentTab(_ixTab_Serv);
            }

            _currentNumFl = 0;
            _currentBmp = null;
            _pathBmp = "";
            _imgCambiada = false;
            _imgRotada = false;
            _esFirma = false;

            RellenarFicheros();

            ScrollView lyPrincipal = findViewById(R.id.scrollServicio);
            if (lyPrincipal != null){
                lyPrincipal.smoothScrollTo(0, 0);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.LimpiarDatos.", e);
        }
    }//LimpiarDatos

    private boolean GuardarRegistro() {
        return GuardarRegistro(false);
    }

    private boolean GuardarRegistro(boolean focusFecha) {
        return GuardarRegistro(focusFecha, false);
    }

    private boolean GuardarRegistro(boolean focusFecha, boolean enEspera) {
        return GuardarRegistro(focusFecha, enEspera, false);
    }


    /**
     * Validates and saves the task. The checks run in order: employee, resource employee, at least
     * one product line, then delivery limits; the first failure shows a message and returns false.
     * After a successful save the screen closes for a stored task, or when _volTrasServ is on and
     * focusFecha is false; otherwise the form is cleared. noVolver suppresses both. Returns the
     * result of GuardarTarea.
     */
    private boolean GuardarRegistro(boolean focusFecha, boolean enEspera, boolean noVolver) {

        boolean ret = false;

        try {

            // A locked stored task has nothing to save, so this is a plain close that still
            // reports RESULT_OK.
            if (_modServ && _noModificar) {
                //Como no voy a guardar nada, salgo
                QuitarLastActivity();
                setResult(RESULT_OK);
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                System.gc();
                return true;
            }

            ObjTarea tar = getTarea();

            if (tar.idEmpleado <= 0) {
                getApp().myToast(R.string.msg_indicar_empleado);
                return false;
            }

            // A null resource list and an empty one give the same message.
            if (tar.Recursos == null) {
                getApp().myToast(getResources().getString(R.string.msg_indicar_empleado) + " (" + getResources().getString(R.string.lb_recurso) + ")");
                return false;
            }

            if (tar.Recursos.size() <= 0) {
                getApp().myToast(getResources().getString(R.string.msg_indicar_empleado) + " (" + getResources().getString(R.string.lb_recurso) + ")");
                return false;
            }

            // A negative resource code is passed to Get_IdNewEmplExt and replaced only when that
            // call returns a positive code; otherwise it is saved unchanged.
            if (tar.Recursos.get(0).CodigoInterno < 0) {
                int Codigo = _app.Get_IdNewEmplExt(tar.Recursos.get(0).CodigoInterno);
                if (Codigo > 0) {
                    tar.Recursos.get(0).CodigoInterno = Codigo;
                }
            }

            if (tar.Productos == null) {
                getApp().myToast("Hay que indicar Productos");
                return false;
            }

            if (tar.Productos.size() <= 0) {
                getApp().myToast("Hay que indicar Productos");
                return false;
            }

            if (!ComprobarMaxEntregaProductos()) {
                return false;
            }

            // The observations are read from their field only here, at save time.
            EditText txtObserv = findViewById(R.id.txtObserv);
            if (txtObserv != null) {
                tar.Observaciones = txtObserv.getText().toString();
            }

            // In real-time mode a normal save stamps the end time, so an HFin showing 00:00
            // becomes now. On-hold saves leave it open.
            if (_tiempo_real && !enEspera) {
                SimpleDateFormat dateFormatterHFin = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                if (dateFormatterHFin.format(getTarea().HFin).equals("00:00")) {
                    tar.HFin = new Date();
                }
            }

            ret = getApp().dtTareas().GuardarTarea(tar);

            if (ret) {

                // The employee is remembered in the application and, unless disabled, in
                // Term_UltimoEmpleado for the next start.
                getApp().setLastEmp(tar.idEmpleado);

                if (tar.idEmpleado > 0 && !_Term_NoRecordarEmpleado) {
                    getApp().dbFunc().GuardarParametro(SqlKeys.Term_UltimoEmpleado, Integer.toString(tar.idEmpleado));
                }

                getApp().myToast_guardado(R.string.lb_registro);

                // QuitarLastActivity runs before finish in both closing branches, so the onPause
                // that follows does not write the saved task back as a draft.
                if (_modServ && !noVolver) {

                    QuitarLastActivity();
                    setResult(RESULT_OK);
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    System.gc();
                } else if (_volTrasServ && !focusFecha && !noVolver) {
                    QuitarLastActivity();
                    setResult(RESULT_OK);
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    System.gc();
                } else {

                    if (!noVolver) {
                        LimpiarDatos(true);
                    }
                }

            } else {
                getApp().myToastShort("Registro NO Guardado");
            }


        } catch (Exception ex) {

            getApp().Log().LogError("Error ActivityEntregaProductos.GuardarRegistro.", ex);
        }

        return ret;
    }

    // ***********************************************************************
    // Listado Productos Entregados
    // ***********************************************************************

    private void CargarBotonesProductos() {
        // Rebuilds the product rows from the task: one row for each distinct product code with its
        // return and delivery quantities, then an empty row for new input unless the task is
        // locked.
        try {

            LinearLayout lyBotonesProductos = findViewById(R.id.lyListaProductos);
            if (lyBotonesProductos == null) return;

            lyBotonesProductos.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            if (inflater == null) {
                inflater = (LayoutInflater) _app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            if (getTarea().Productos != null) {

                // Two maps keyed by product code. Every code seen becomes a key in both; the
                // values are the delivery quantity and the negative return quantity.
                // SparseIntArray keeps its keys sorted, so rows appear in ascending product code.
                SparseIntArray prodsDevol = new SparseIntArray();
                SparseIntArray prodsEntg = new SparseIntArray();

                for (ObjTareaProducto pro : getTarea().Productos) {

                    //actualizo el arry de dev
                    if (prodsEntg.indexOfKey(pro.CodigoProducto) < 0) {
                        // Seeding both maps with 0 ensures a product that has only deliveries
                        // still gets a row from the prodsDevol loop below.
                        prodsEntg.put(pro.CodigoProducto, 0);
                        prodsDevol.put(pro.CodigoProducto, 0);
                    }


                    if (pro.Cantidad > 0) {
                        prodsEntg.put(pro.CodigoProducto, pro.Cantidad.intValue());
                    } else if (pro.Cantidad < 0) {
                        prodsDevol.put(pro.CodigoProducto, pro.Cantidad.intValue());
                    }

                }

                if (prodsDevol.size() > 0) {

                    int numLin = 1;

                    // prodsDevol is iterated because it holds every code. Line numbers start at 1
                    // to match the id scheme.
                    for (int i = 0; i < prodsDevol.size(); i++) {
                        int idProd = prodsDevol.keyAt(i);

                        LinearLayout layoutBoton = (LinearLayout) inflater.inflate(R.xml.ly_lproducto, lyBotonesProductos, false);
                        layoutBoton.setId(lprods_numBase + numLin);
                        lyBotonesProductos.addView(layoutBoton);

                        Button btnProducto = (Button) inflater.inflate(R.xml.boton_lproductos, layoutBoton, false);
                        btnProducto.setId(lprods_numBase_bot + numLin);
                        btnProducto.setTag(idProd);
                        btnProducto.setText(getApp().dbFunc().texto_Producto(idProd));

                        if (_escBotones != 0 && _escBotones != 1) {
                            ModifyHeight(btnProducto, _escBotones);
                        }

                        btnProducto.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The tapped button's line number is recovered from its id before
                                // the product list opens.
                                _lprod_currentlin = v.getId() - lprods_numBase_bot;
                                MostrarLProductos();
                            }
                        });

                        layoutBoton.addView(btnProducto);

                        EditText txtProductoDevol = (EditText) inflater.inflate(R.xml.nm_lproductos, layoutBoton, false);
                        txtProductoDevol.setId(lprods_numBase_devol + numLin);

                        if (_escBotones != 0 && _escBotones != 1) {
                            ModifyHeight(txtProductoDevol, _escBotones);
                        }

                        // Returns are stored negative and shown positive; a zero leaves the field
                        // empty.
                        if (prodsDevol.get(idProd) < 0) {
                            txtProductoDevol.setText(String.valueOf(prodsDevol.get(idProd) * -1));
                        }

                        // The text is set before the watcher is attached, so filling the rows does
                        // not run ComprobarLineaProducto.
                        txtProductoDevol.addTextChangedListener(new TextWatcher_txtDevol(txtProductoDevol));

                        layoutBoton.addView(txtProductoDevol);

                        EditText txtProductoEntg = (EditText) inflater.inflate(R.xml.nm_lproductos, layoutBoton, false);
                        txtProductoEntg.setId(lprods_numBase_entg + numLin);

                        if (_escBotones != 0 && _escBotones != 1) {
                            ModifyHeight(txtProductoEntg, _escBotones);
                        }

                        if (prodsEntg.get(idProd) > 0) {
                            txtProductoEntg.setText(String.valueOf(prodsEntg.get(idProd)));
                        }

                        txtProductoEntg.addTextChangedListener(new TextWatcher_txtEntg(txtProductoEntg));

                        layoutBoton.addView(txtProductoEntg);

                        numLin++;

                    }// for (int i = 0; i < prodsDevol.size(); i++)


                }//if (prodsDevol.size() > 0)

            }//if (getTarea().Productos != null)

            // The empty input row is added unless the task is a locked stored task.
            // NuevaLineaProducto checks the same condition itself.
            if (!_modServ || (_modServ && !_noModificar)) {
                NuevaLineaProducto();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CargarBotonesProductos.", e, true);
        }
    }


    /**
     * Appends an empty row whose line number is the current row count plus one, so its ids follow
     * the rows already built. Its button has no tag until a product is picked.
     */
    private void NuevaLineaProducto() {
        try {
            LinearLayout lyBotonesProductos = findViewById(R.id.lyListaProductos);
            if (lyBotonesProductos == null) return;
            if (_modServ && _noModificar) return;

            LayoutInflater inflater = getLayoutInflater();
            if (inflater == null) {
                inflater = (LayoutInflater) _app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            int numLin = lyBotonesProductos.getChildCount() + 1;

            LinearLayout layoutBoton = (LinearLayout) inflater.inflate(R.xml.ly_lproducto, lyBotonesProductos, false);
            layoutBoton.setId(lprods_numBase + numLin);
            lyBotonesProductos.addView(layoutBoton);

            Button btnProducto = (Button) inflater.inflate(R.xml.boton_lproductos, layoutBoton, false);
            btnProducto.setId(lprods_numBase_bot + numLin);
            if (_escBotones != 0 && _escBotones != 1) {
                ModifyHeight(btnProducto, _escBotones);
            }

            btnProducto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _lprod_currentlin = v.getId() - lprods_numBase_bot;
                    MostrarLProductos();
                }
            });

            layoutBoton.addView(btnProducto);


            EditText txtProductoDevol = (EditText) inflater.inflate(R.xml.nm_lproductos, layoutBoton, false);
            txtProductoDevol.setId(lprods_numBase_devol + numLin);

            if (_escBotones != 0 && _escBotones != 1) {
                ModifyHeight(txtProductoDevol, _escBotones);
            }

            txtProductoDevol.addTextChangedListener(new TextWatcher_txtDevol(txtProductoDevol));
            layoutBoton.addView(txtProductoDevol);

            EditText txtProductoEntg = (EditText) inflater.inflate(R.xml.nm_lproductos, layoutBoton, false);
            txtProductoEntg.setId(lprods_numBase_entg + numLin);

            if (_escBotones != 0 && _escBotones != 1) {
                ModifyHeight(txtProductoEntg, _escBotones);
            }

            txtProductoEntg.addTextChangedListener(new TextWatcher_txtEntg(txtProductoEntg));

            layoutBoton.addView(txtProductoEntg);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CargarBotonesProductos.", e, true);
        }
    }


    /**
     * Line number being worked on. A product button tap or a quantity watcher sets it;
     * onActivityResult and ComprobarLineaProducto read it. It is -1 until first set.
     */
    private int _lprod_currentlin = -1;

    public void MostrarLProductos() {
        MostrarLProductos(0);
    }

    /**
     * A curr2 above zero replaces the request code; the default is rqCode_LProd.
     */
    public void MostrarLProductos(int curr2) {
        try {

            int requestCode = rqCode_LProd;
            if (curr2 > 0) {
                requestCode = curr2;
            }

            // A resource employee is required because the product list depends on that employee's
            // group.
            if (getTarea().Recursos == null) {
                getApp().myToast(getResources().getString(R.string.msg_indicar_empleado) + " (" + getResources().getString(R.string.lb_recurso) + ")");
                return;

            } else if (getTarea().Recursos.size() <= 0) {
                getApp().myToast(getResources().getString(R.string.msg_indicar_empleado) + " (" + getResources().getString(R.string.lb_recurso) + ")");
                return;
            }

            //Datos del empleado.
            int tipoLinea = getTarea().Recursos.get(0).TipoLinea;
            int codEmp = getTarea().Recursos.get(0).CodigoInterno;
            String gruposEmpl = "";

            if (tipoLinea == Constantes.TipoLineaRecurso.Empleado) {
                gruposEmpl = getApp().dbFunc().codGrupo_Empleado(codEmp);
            } else if (getTarea().Recursos.get(0).TipoLinea == Constantes.TipoLineaRecurso.EmpleadoExterno) {
                gruposEmpl = getApp().dbFunc().codGrupo_EmpleadoExterno(codEmp);
            }

            // Grupo del empleado y todos sus grupos padre (prefijos del codigo)
            String filtroGrupos = "";
            boolean filtrarLista = false;

            // The group code and each of its prefixes are quoted into an IN list, so group ABC
            // matches lists of A, AB and ABC. The product list is narrowed only when at least one
            // of those groups has a list.
            if (!gruposEmpl.equals("")) {
                for (int n = 1; n <= gruposEmpl.length(); n++) {
                    if (!filtroGrupos.equals("")) {
                        filtroGrupos += ",";
                    }
                    filtroGrupos += " '" + gruposEmpl.substring(0, n) + "' ";
                }

                String strSQLLista = " SELECT CodigoLista FROM ListasProductos_GruposEmpleados WHERE GrupoEmpleados IN ( " + filtroGrupos + " ) ";
                if (getApp().dbHelp().ExecuteScalar_Int(strSQLLista) != null) {
                    filtrarLista = true;
                }
            }

            String strSQL = " SELECT ST.CodigoInterno, ST.Codigo, ST.Descripcion,   ST.CodigoTipo, ST.CodigoZona ";
            strSQL += " FROM Productos ST ";
            strSQL += " WHERE ST.CodigoInterno > 0 ";

            if (filtrarLista) {
                // Only products on a list linked to one of those groups remain.
                strSQL += " AND ST.CodigoInterno IN (  SELECT L.CodigoProducto FROM ListasProductos_Lineas AS L  INNER JOIN ListasProductos_GruposEmpleados AS G \tON L.CodigoLista = G.CodigoLista  WHERE GrupoEmpleados IN ( " + filtroGrupos + " )\t ";
                strSQL += " ) ";
            }

            strSQL += " ORDER BY ST.Codigo ";

            Intent i = new Intent(this, ActivityLTabla.class);
            i.putExtra("sql", strSQL);
            String title = getResources().getString(R.string.lb_productos);
            i.putExtra("titulo", title);
            i.putExtra("valuefield", 0);
            i.putExtra("cols_width", "0;1.4;2.8;2");
            i.putExtra("tabla", "Productos");
            startActivityForResult(i, requestCode);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.MostrarLProductos.", e);
        }
    }//MostrarLProductos


    private void ComprobarLineaProducto() {
        ComprobarLineaProducto(_lprod_currentlin);
    }

    /**
     * Copies one row into the task's product lines. A row with no product, or with a product code
     * of 0 or less, has its quantity fields emptied. Otherwise non-numeric text counts as 0, the
     * delivery is checked against the employee's limits, and the product's return line and
     * delivery line are each created, updated or removed.
     */
    private void ComprobarLineaProducto(int lngCurrentLin) {
        try {


            LinearLayout lyBotonesProductos = findViewById(R.id.lyListaProductos);

            if (lyBotonesProductos == null) return;
            if (lngCurrentLin <= 0) return;

            // Row views are found by adding the line to each base. A missing view ends the update.
            Button btnProducto = findViewById(lngCurrentLin + lprods_numBase_bot);
            if (btnProducto == null) return;

            EditText txtProductoDevol = findViewById(lngCurrentLin + lprods_numBase_devol);
            if (txtProductoDevol == null) return;

            EditText txtProductoEntg = findViewById(lngCurrentLin + lprods_numBase_entg);
            if (txtProductoEntg == null) return;

            if (btnProducto.getTag() == null) {

                if (!txtProductoDevol.getText().toString().equals("")) {
                    txtProductoDevol.setText("");
                }

                if (!txtProductoEntg.getText().toString().equals("")) {
                    txtProductoEntg.setText("");
                }

                return;
            }

            int idProducto = (int) btnProducto.getTag();
            if (idProducto <= 0) {

                if (!txtProductoDevol.getText().toString().equals("")) {
                    txtProductoDevol.setText("");
                }

                if (!txtProductoEntg.getText().toString().equals("")) {
                    txtProductoEntg.setText("");
                }

                return;
            }

            int valDevol = 0;
            int valEntg = 0;

            if (getApp().isNumeric(txtProductoDevol.getText().toString())) {
                valDevol = Integer.parseInt(txtProductoDevol.getText().toString());
            }
            if (getApp().isNumeric(txtProductoEntg.getText().toString())) {
                valEntg = Integer.parseInt(txtProductoEntg.getText().toString());
            }

            if (getTarea().Productos == null) {
                getTarea().Productos = new ArrayList<ObjTareaProducto>();
            }

            //Compruebo la cantidad que da como incremento (entg-dev) si tengo limitacion de max, min, etc..

            int valIncremento = valEntg - valDevol;

            // The net increase is delivery minus return: 5 delivered and 2 returned gives 3. When
            // it is positive and a resource employee exists, both the full delivery (5) and the
            // net increase (3) must pass SePuedeEntregarProducto.
            if (valIncremento > 0 && getTarea().Recursos != null && getTarea().Recursos.size() >= 1) {
                int tipoLinea = getTarea().Recursos.get(0).TipoLinea;
                int codEmp = getTarea().Recursos.get(0).CodigoInterno;

                if (valEntg > 0) {
                    if (!getApp().dbFunc().SePuedeEntregarProducto(getTarea().idInterno, tipoLinea, codEmp, idProducto, valEntg)) {
                        getApp().myToastShort("El Producto '" + getApp().dbFunc().texto_Producto(idProducto) + "' No se puede Entregar");
                        // Emptying the field fires this row's watcher again, which updates with a
                        // delivery of 0 and removes the delivery line; the outer call then stops.
                        txtProductoEntg.setText("");
                        return;
                    }
                }

                if (!getApp().dbFunc().SePuedeEntregarProducto(getTarea().idInterno, tipoLinea, codEmp, idProducto, valIncremento)) {
                    getApp().myToastShort("El Producto '" + getApp().dbFunc().texto_Producto(idProducto) + "' No se puede Entregar");
                    txtProductoEntg.setText("");
                    return;
                }
            }

            //Devoluciones
            if (valDevol <= 0) {

                // A return of 0 removes that product's negative line. Otherwise the line is
                // updated or created with the amount negated, so 2 is stored as -2.
                ObjTareaProducto pro = BuscarLineaProducto(idProducto, true);
                if (pro != null) {
                    getTarea().BorrarProducto(pro);
                }

            } else {

                ObjTareaProducto pro = BuscarLineaProducto(idProducto, true);
                if (pro != null) {
                    pro.Cantidad = Double.valueOf(valDevol) * -1;
                } else {
                    pro = new ObjTareaProducto();
                    pro.CodigoProducto = idProducto;
                    pro.Cantidad = Double.valueOf(valDevol) * -1;
                    pro.Descripcion = getApp().dbFunc().descripcion_Producto(idProducto);
                    getTarea().GuardarProducto(pro);
                }

            }

            //Entregas
            if (valEntg <= 0) {

                // Deliveries mirror returns with positive quantities, so a product has at most one
                // line of each sign.
                ObjTareaProducto pro = BuscarLineaProducto(idProducto, false);
                if (pro != null) {
                    getTarea().BorrarProducto(pro);
                }

            } else {

                ObjTareaProducto pro = BuscarLineaProducto(idProducto, false);
                if (pro != null) {
                    pro.Cantidad = Double.valueOf(valEntg);
                } else {
                    pro = new ObjTareaProducto();
                    pro.CodigoProducto = idProducto;
                    pro.Cantidad = Double.valueOf(valEntg);
                    pro.Descripcion = getApp().dbFunc().descripcion_Producto(idProducto);
                    getTarea().GuardarProducto(pro);
                }
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ComprobarLineaProducto.", e);
        }
    }

    /**
     * Finds a product's line by sign: negative quantities are returns and positive ones are
     * deliveries, so lines with quantity 0 never match. The list is created when absent so callers
     * can add to it.
     */
    private ObjTareaProducto BuscarLineaProducto(int Producto, boolean devolucion) {

        if (getTarea().Productos == null) {
            getTarea().Productos = new ArrayList<ObjTareaProducto>();
        }

        if (Producto > 0) {

            for (ObjTareaProducto pro : getTarea().Productos) {
                if (pro.CodigoProducto == Producto) {
                    if (pro.Cantidad > 0 && !devolucion) {
                        return pro;
                    }
                    if (pro.Cantidad < 0 && devolucion) {
                        return pro;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Moves both the return line and the delivery line of the old product to the new one, with the
     * new description. Codes of 0 or less are ignored.
     */
    private void CambiarProductoLinea(int idProdAnt, int idProductoNew) {
        if (idProdAnt <= 0 || idProductoNew <= 0) return;

        try {

            ObjTareaProducto pro = BuscarLineaProducto(idProdAnt, true);
            if (pro != null) {
                pro.CodigoProducto = idProductoNew;
                pro.Descripcion = getApp().dbFunc().descripcion_Producto(idProductoNew);
            }

            pro = BuscarLineaProducto(idProdAnt, false);
            if (pro != null) {
                pro.CodigoProducto = idProductoNew;
                pro.Descripcion = getApp().dbFunc().descripcion_Producto(idProductoNew);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.CambiarProductoLinea.", e);
        }
    }


    private boolean ExisteYaProducto(int idProducto) {

        try {

            LinearLayout lyBotonesProductos = findViewById(R.id.lyListaProductos);

            if ((lyBotonesProductos != null) && (lyBotonesProductos.getChildCount() > 0)) {

                Button bt;
                for (int childPosition = 1; childPosition <= (lyBotonesProductos.getChildCount()); childPosition++) {
                    bt = findViewById(childPosition + lprods_numBase_bot);
                    if (bt != null && bt.getTag() != null) {
                        if ((int) bt.getTag() == idProducto) {
                            return true;
                        }
                    }
                }//for
            }

            if (getTarea().Productos == null) {
                return false;
            }

            if ((idProducto > 0)) {

                if (getTarea().Productos.size() <= 0) {
                    return false;
                }

                for (ObjTareaProducto pro : getTarea().Productos) {
                    if (pro.CodigoProducto == idProducto) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ExisteYaProducto.", e);
        }

        return false;
    }

    /**
     * Quantity watcher. It recovers its row's line number from its own view id minus the base,
     * stores it in _lprod_currentlin and updates that row after every edit. TextWatcher_txtEntg
     * does the same with the delivery base.
     */
    private class TextWatcher_txtDevol implements TextWatcher {
        private EditText mEditText;

        public TextWatcher_txtDevol(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                LinearLayout lyBotonesProductos = findViewById(R.id.lyListaProductos);
                if ((mEditText != null) && (lyBotonesProductos != null)) {
                    _lprod_currentlin = mEditText.getId() - lprods_numBase_devol;
                    ComprobarLineaProducto();
                }
            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityEntregaProductos.TextWatcher_txtDevol.", e);
            }
        }
    }//TextWatcher_txtDevol

    private class TextWatcher_txtEntg implements TextWatcher {
        private EditText mEditText;

        public TextWatcher_txtEntg(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                LinearLayout lyBotonesProductos = findViewById(R.id.lyListaProductos);
                if ((mEditText != null) && (lyBotonesProductos != null)) {
                    _lprod_currentlin = mEditText.getId() - lprods_numBase_entg;
                    ComprobarLineaProducto();
                }
            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityEntregaProductos.TextWatcher_txtEntg.", e);
            }
        }
    }//TextWatcher_txtEntg


    /**
     * Resolves a card number to an employee, first among internal employees and then among
     * external ones when the first lookup gives 0. A match goes into Recursos[0] with the matching
     * type; an unknown card changes nothing.
     */
    private void ComprobarCodBar(String Tarjeta) {
        try {
            if (Tarjeta.equals("")) return;

            Button btnEmpleadoRecurso = findViewById(R.id.btEmpleadoRecurso);
            if (btnEmpleadoRecurso == null) return;

            int idEmpanot = 0;

            boolean tipoEmpl = false;

            idEmpanot = getApp().dbFunc().CodigoEmpleado_Tarjeta(Tarjeta);

            //Si no se encontro por el lector, pruebo con empleados externos.
            if (idEmpanot == 0){
                idEmpanot = getApp().dbFunc().CodigoEmpleadoExterno_Tarjeta(Tarjeta);
                tipoEmpl = true;
            }

            if (idEmpanot != 0) {

                boolean crearServEmpl = false;
                if (getTarea().Recursos == null) {
                    crearServEmpl = true;
                } else if (getTarea().Recursos.size() < 1) {
                    crearServEmpl = true;

                }

                if (crearServEmpl) {
                    ObjTareaRecurso servEmpl = new ObjTareaRecurso();
                    servEmpl.IdTarea = getTarea().idInterno;

                    if(tipoEmpl){
                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.EmpleadoExterno;
                    }else{
                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.Empleado;
                    }

                    servEmpl.CodigoInterno = idEmpanot;
                    servEmpl.Unidades = 1;
                    getTarea().GuardarRecurso(servEmpl, getApp());
                } else {
                    ObjTareaRecurso servEmpl = getTarea().Recursos.get(0);
                    servEmpl.CodigoInterno = idEmpanot;
                    if(tipoEmpl){
                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.EmpleadoExterno;
                    }else{
                        servEmpl.TipoLinea = Constantes.TipoLineaRecurso.Empleado;
                    }
                }

                setButtonBackgroundColorReadyEmpleadoRecurso();
                ComprobarEmpleadoRecurso();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ComprobarCodBar.", e);
        }
    }


    //LECTURA NFC
    @Override
    public void onNewIntent(Intent intent) {

        // setIntent keeps getIntent() pointing at the newest intent.
        super.onNewIntent(intent);
        setIntent(intent);
        resolveIntent(intent);
    }


    /**
     * Handles only NFC discovery actions. Reads are skipped when a parameter disables NFC or the
     * database version is 0 or less. The non-empty payload from nfcPars is treated as a card
     * number by ComprobarCodBar.
     */
    private void resolveIntent(Intent intent) {

        try {
            if (intent != null) {
                intent.getFlags();
            }

            // 1) Check for a NFC TAG
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

                if (_disable_nfc) return;
                if (getApp().DBVersion() <= 0){
                    return;
                }

                String value = _app.nfcPars().procesarIntent(intent);
                if (value != null) {
                    if (!value.equals("")) {
                        ComprobarCodBar(value);
                    }
                }
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.resolveIntent.", e);
        }

    }


    /**
     * Opens the external employee form. The created code comes back as an int under
     * rqCode_NuevoEmplExt.
     */
    private void NuevoEmpleadoExterno() {
        try {
            Intent i = new Intent(this, ActivityEmpleadoExterno.class);
            startActivityForResult(i, rqCode_NuevoEmplExt);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.NuevoEmpleadoExterno.", e);
        }
    }


    /**
     * Application-wide NFC callback. It ignores empty values and any read while the activity is
     * paused, so only a screen in front handles a card.
     */
    private NfcLeidoListener nfcListener = new NfcLeidoListener() {
        @Override
        public void NfcLeido(String value, long milis) {

            try {

                if (value.equals("") || _act_en_pausa) return;
                ComprobarCodBar(value);

            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityEntregaProductos.NfcLeidoListener.", e);
            }
        }
    };


    /**
     * Rechecks every product's delivery limits before saving. It builds the same per-product maps
     * as CargarBotonesProductos, with returns negative, so the net increase is delivery plus
     * return: 5 and -2 give 3. Each product must pass for its full delivery when that is positive,
     * and for the net increase in every case; the first failure shows a message and returns false.
     * Missing or empty lists, and exceptions, return true.
     */
    private boolean ComprobarMaxEntregaProductos() {


        try {
            if (getTarea().Productos == null) return true;
            if (getTarea().Recursos == null) return true;

            if ((getTarea().Productos.size() <= 0) || (getTarea().Recursos.size() <= 0)) return true;

            int tipoLinea = getTarea().Recursos.get(0).TipoLinea;
            int codEmp = getTarea().Recursos.get(0).CodigoInterno;

            SparseIntArray prodsDevol = new SparseIntArray();
            SparseIntArray prodsEntg = new SparseIntArray();

            for (ObjTareaProducto pro : getTarea().Productos) {

                //actualizo el arry de dev
                if (prodsEntg.indexOfKey(pro.CodigoProducto) < 0) {
                    prodsEntg.put(pro.CodigoProducto, 0);
                    prodsDevol.put(pro.CodigoProducto, 0);
                }

                if (pro.Cantidad > 0) {
                    prodsEntg.put(pro.CodigoProducto, pro.Cantidad.intValue());
                } else if (pro.Cantidad < 0) {
                    prodsDevol.put(pro.CodigoProducto, pro.Cantidad.intValue());
                }
            }

            for (int i = 0; i < prodsDevol.size(); i++) {
                int idProducto = prodsDevol.keyAt(i);

                int valEntg = prodsEntg.get(idProducto);
                int valDevol = prodsDevol.get(idProducto);
                int valIncremento = valEntg + valDevol;

                if (valEntg > 0) {
                    if (!getApp().dbFunc().SePuedeEntregarProducto(getTarea().idInterno, tipoLinea, codEmp, idProducto, valEntg)) {
                        getApp().myToastShort("El Producto '" + getApp().dbFunc().texto_Producto(idProducto) + "' No se puede Entregar");
                        return false;
                    }
                }

                if (!getApp().dbFunc().SePuedeEntregarProducto(getTarea().idInterno, tipoLinea, codEmp, idProducto, valIncremento)) {
                    getApp().myToastShort("El Producto '" + getApp().dbFunc().texto_Producto(idProducto) + "' No se puede Entregar");
                    return false;
                }

            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEntregaProductos.ComprobarMaxEntregaProductos.", e);
        }

        return true;
    }


    /**
     * Handles the ws_tarea_guardada broadcast. For the task on screen, and only while its Serie is
     * still empty, it reloads the stored record and copies series, number, service number and a
     * non-empty tracking code into the current task.
     */
    private BroadcastReceiver bcReceiverWsGuardado = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) return;

            try {

                if (intent.getExtras() != null) {

                    if (intent.getExtras().containsKey("IdTarea")) {

                        int idTar = intent.getIntExtra("IdTarea", 0);

                        // Ids that differ from the current task, or are 0 or less, are ignored.
                        if (idTar != getTarea().idInterno) return;
                        if (idTar <= 0) return;

                        //Lo vuelvo a leer para coger los datos de serie / numero tras enviar el WS.
                        if ("".equals(getTarea().Serie)) {

                            // "".equals(...) is false for a null Serie, so a null Serie skips this
                            // reload.
                            ObjTarea _objt = getApp().dtTareas().getRegistroTarea(idTar);
                            if (_objt != null) {

                                getTarea().Serie = _objt.Serie;

                                getTarea().Numero = _objt.Numero;
                                getTarea().NumeroServicio = _objt.NumeroServicio;

                                if (!_objt.CodigoSeguimiento.equals("")) {
                                    getTarea().CodigoSeguimiento = _objt.CodigoSeguimiento;
                                }
                            }
                        } //Si no tengo datos cargados.
                    }//Si tiene idtarea
                }

            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityEntregaProductos.bcReceiverWsGuardado.", e, true);
            }
        }
    };

}
