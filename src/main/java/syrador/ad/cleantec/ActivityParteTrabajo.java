/*
 * Edits one work report (an ObjParteTrabajo held in _objPart) through five tabs: header, service
 * lines, absence lines, notes and signature. Header fields (date, zone, shift, employee) are
 * chosen in ActivityLTabla pickers, whose results return through onActivityResult by request code.
 * The Guardar button first runs IniciarParte, which finds or creates the report and enables the
 * other tabs, and afterwards runs GuardarParte, which copies the form into the report and stores
 * it. Service and absence lines are edited in child activities that get the same object through
 * the application. On return, the grids are rebuilt from its lists. The report is serialized to a
 * private file on every pause and read back in onCreate; QuitarLastActivity deletes that file
 * before the screen closes.
 */
package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityParteTrabajo extends BaseActivity {
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult to tell which
     * picker or child screen has returned, so each value must differ from the others.
     */
    private static final int rqCode_LZon = 1002;
    private static final int rqCode_LTurn = 1003;
    private static final int rqCode_LEncg = 1005;

    private static final int rqCode_NServ = 1206;
    private static final int rqCode_NInasist = 1207;
    /**
     * The report being edited. CargarParte, CargarParteHistorico, RecuperarPartePersistente and
     * IniciarParte each replace it with a new object, so code should reach it through getParte()
     * rather than keep its own reference.
     */
    private ObjParteTrabajo _objPart = new ObjParteTrabajo();

    /**
     * When true, the date button does nothing, so the report keeps the date it was created or
     * loaded with; read once from the Term_TiempoReal parameter in onCreate.
     */
    private boolean _tiempo_real = false;
    /**
     * Terminal-level defaults that onCreate copies into the report; 0 and an empty string mean no
     * default, and the matching button is then left showing its plain label.
     */
    private int _Term_CodEmpleado = 0;
    private String _Term_CodZona = "";

    /**
     * Set only when the matching configuration value is 1. IniciarParte and GuardarParte then
     * refuse to go on until the field is filled; a value of 2 hides the button instead, and any
     * other value leaves the field optional.
     */
    private boolean _turno_oblig;
    private boolean _zona_oblig;
    private boolean _empl_oblig;

    /**
     * Decides what the Guardar button does: false runs IniciarParte, true runs GuardarParte. It is
     * set once a report is loaded from the intent or started, and nothing shown sets it back to
     * false.
     */
    private boolean _parte_iniciado = false;

    /**
     * Line numbers selected in the service and absence grids, or -1 when nothing valid is
     * selected. Each grid reload resets them, and the modify and delete buttons act only when the
     * value is above zero.
     */
    private int _numLinServ = -1;
    private int _numLinInast = -1;

    /**
     * Filter box for the service grid, kept as a field so its watcher can read the current text.
     */
    private EditText _txtFiltFichj = null;

    /**
     * Tab positions; they must follow the order of the NuevaPestana calls in onCreate, because
     * HabilitarTabWidgets addresses tab indicators by these indices.
     */
    private final int _ixTab_Part = 0;
    private final int _ixTab_Serv = 1;
    private final int _ixTab_Inasist = 2;
    private final int _ixTab_Observ = 3;
    private final int _ixTab_Firma = 4;

    /**
     * Returns the current report, creating an empty one if _objPart was left null, so callers can
     * read its fields without their own null checks.
     */
    private ObjParteTrabajo getParte() {
        if(_objPart==null)_objPart = new ObjParteTrabajo();
        return _objPart;
    }

    //region BroadcastReceiver
    private BroadcastReceiver  bcReceiverTransPend = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if(intent==null) return;

            // -1 is the "not given" marker: MostrarTransPendientes then asks envWs for the count
            // itself instead of trusting the broadcast.
            int n_pendientes =  -1;
            try {
                if(intent.getExtras()!=null) {
                    if(intent.getExtras().containsKey("pendientes")) {
                        // Reached only after containsKey has succeeded, so the default of 0 is not
                        // used here.
                        n_pendientes = intent.getIntExtra("pendientes", 0);
                    }
                }
                MostrarTransPendientes(n_pendientes);
            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityParteTrabajo.bcReceiverTransPend.", e, true);
            }
        }
    };
    //endregion BroadcastReceiver

    @Override public void onCreate(Bundle savedInstanceState) {
        // Builds the tabs and button handlers, applies the terminal defaults and configuration,
        // then picks the report to show in this order: saved file, then intent extras, then the
        // latest open report.
        try {
            super.onCreate(savedInstanceState);

            // Locks the screen to portrait unless the device is one of the two tablet kinds or the
            // rotation parameter is set.
            if(!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            boolean parametros_cargados = true;

            // Remembered so that RecuperarPartePersistente skips the file when the system
            // recreates the activity with saved state.
            if(savedInstanceState!=null) this._InstanceState = true;

            // Must run before setContentView; Android rejects window features requested after the
            // content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.parte_trabajo);

            mTabHost = (TabHost)findViewById(R.id.tabhost);
            mTabHost.setup();

            // Tab order here must match the _ixTab_ constants. The colour given to each tab is
            // what the tab-change listener later applies to the Guardar and Cancelar buttons.
            NuevaPestana("tab_parte", getResources().getString(R.string.lb_parte), R.drawable.clockprueba, R.color.blue2, R.id.tbvParte);
            NuevaPestana("tab_servicios", getResources().getString(R.string.lb_servicios), R.drawable.checkcuestionario2, R.color.green, R.id.tbvServicios);
            NuevaPestana("tab_inasistencias", getResources().getString(R.string.lb_inasistencias), R.drawable.incidenciasicon2, R.color.red3, R.id.tbvInasistencias);
            NuevaPestana("tab_observaciones", getResources().getString(R.string.lb_observaciones), R.drawable.audiomicro2, R.color.light_yellow, R.id.tbvObservaciones);
            NuevaPestana("tab_firma", getResources().getString(R.string.lb_firma), R.drawable.sign_ico_32, R.color.light_pink, R.id.tbvFirma);

            // Only the header tab stays usable until a report is started or loaded.
            HabilitarTabWidgets(false);

            mTabHost.setCurrentTab(0);

            _tiempo_real = getApp().dbFunc().ValorBooleanoParametro((SqlKeys.Term_TiempoReal));
            _Term_CodEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            _Term_CodZona = getApp().dbFunc().ValorParametro(SqlKeys.Term_CodZona);

            setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarserviciocustom);

            // Recolours the bottom buttons with the colour registered for the newly selected tab
            // id.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override public void onTabChanged(String tabId) {
                    setButtonGuardarAceptarBackgroundColor(colores_pestanas.get(tabId));
                }
            });

            MostrarFecha();
            Button btFecha = (Button) findViewById(R.id.btFecha);
            if(btFecha!=null) {
                btFecha.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!_tiempo_real) MostrarDialogo(DATE_DIALOG_ID);
                    }
                });
            }

            // A terminal zone default fills the report's zone and updates the zone button label at
            // once.
            if(!_Term_CodZona.equals("")) {
                getParte().CodigoZona = _Term_CodZona;
                ComprobarZona();
            }
            Button btZona = (Button) findViewById(R.id.btZona);
            if(btZona!=null) {
                btZona.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarLZonas();
                    }
                });
            }

            Button btTurno = (Button) findViewById(R.id.btTurno);
            if(btTurno!=null) {
                btTurno.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarLTurnos();
                    }
                });
            }

            // A terminal employee default fills the report's employee and updates the employee
            // button label at once.
            if(this._Term_CodEmpleado>0) {
                getParte().CodigoEmpleado = this._Term_CodEmpleado;
                ComprobarEmpleado();
            }
            Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
            if(btEmpleado!=null) {
                btEmpleado.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarLEncargados();
                    }
                });
            }

            // Each of the three header fields is configured the same way: 1 makes it mandatory, 2
            // hides its button, and any other value leaves it optional and visible.
            int cfg_turno = getApp().dbFunc().ValorIntParametro(SqlKeys.PartTr_Turno);
            if(cfg_turno==1) {
                _turno_oblig = true;
            } else if(cfg_turno==2) {
                if(btTurno!=null) btTurno.setVisibility(View.GONE);
            }
            int cfg_zona = getApp().dbFunc().ValorIntParametro(SqlKeys.PartTr_Zona);
            if(cfg_zona==1) {
                _zona_oblig = true;
            } else if(cfg_zona==2) {
                if(btZona!=null) btZona.setVisibility(View.GONE);
            }
            int cfg_empl = getApp().dbFunc().ValorIntParametro(SqlKeys.PartTr_Empleado);
            if(cfg_empl==1) {
                _empl_oblig = true;
            } else if(cfg_empl==2) {
                if(btEmpleado!=null) btEmpleado.setVisibility(View.GONE);
            }

            // Entry and exit both open the service screen for a new line; ActividadServicio tells
            // them apart with the salida extra.
            ImageButton btEntrada = (ImageButton) findViewById(R.id.btEntrada);
            if(btEntrada!=null) {
                btEntrada.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActividadServicio(true);
                    }
                });
            }

            ImageButton btSalida = (ImageButton) findViewById(R.id.btSalida);
            if(btSalida!=null) {
                btSalida.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActividadServicio(false);
                    }
                });
            }

            // Modify and delete act only on a line chosen in the service grid; _numLinServ stays
            // -1 until ServicioSeleccionado matches a real line number.
            ImageButton btModifFichaje = (ImageButton) findViewById(R.id.btModifFichaje);
            if(btModifFichaje!=null) {
                btModifFichaje.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(_numLinServ>0) {
                            ActividadServicio(false, _numLinServ);
                        }
                    }
                });
            }

            ImageButton btBorrarFichaje = (ImageButton) findViewById(R.id.btBorrarFichaje);
            if(btBorrarFichaje!=null) {
                btBorrarFichaje.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(_numLinServ>0) {
                            BorrarServicio();
                        }
                    }
                });
            }

            // New, modify and delete for absences mirror the service buttons, using _numLinInast
            // instead.
            ImageButton btNuevaInasistencia = (ImageButton) findViewById(R.id.btNuevaInasistencia);
            if(btNuevaInasistencia!=null) {
                btNuevaInasistencia.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActividadInasistencia();
                    }
                });
            }

            ImageButton btModifInasistencia= (ImageButton) findViewById(R.id.btModifInasistencia);
            if(btModifInasistencia!=null) {
                btModifInasistencia.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(_numLinInast>0) {
                            ActividadInasistencia(_numLinInast);
                        }
                    }
                });
            }
            ImageButton btBorrarInasistencia = (ImageButton) findViewById(R.id.btBorrarInasistencia);
            if(btBorrarInasistencia!=null) {
                btBorrarInasistencia.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(_numLinInast>0) {
                            BorrarInasistencia();
                        }
                    }
                });
            }

            ImageButton btBorrarFirma = (ImageButton) findViewById(R.id.btBorrarFirma);
            if(btBorrarFirma!=null) {
                btBorrarFirma.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BorrarFirma();
                    }
                });
            }

            // Cancelling first clears the saved state and sets _cerrarAct, so the onPause that
            // follows finish does not write the file again and the abandoned report is not
            // restored next time. finishAndRemoveTask exists only from API 21.
            ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if(btCancelar!=null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);
                        if(Build.VERSION.SDK_INT>=21)
                            finishAndRemoveTask();
                        else
                            finish();

                        System.gc();
                    }
                });
            }

            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
            if(btGuardar!=null) {
                btGuardar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The same button first starts the report and, once it is started, saves
                        // it.
                        if(_parte_iniciado) {
                            GuardarParte();
                        } else  {
                            IniciarParte();
                        }
                    }
                });
            }

            // The saved file is read before the intent extras, so an IdParte or Serie/Numero extra
            // replaces whatever was restored.
            boolean RecuperadoGuardado = RecuperarPartePersistente();
            try {
                if(getIntent()!=null) {
                    Bundle extras = getIntent().getExtras();
                    if(extras!=null) {
                        // A positive IdParte loads a local report in full. Otherwise a Serie plus
                        // a positive Numero loads a historic one. Any other combination, including
                        // a missing bundle or an exception, marks the parameters as not loaded.
                        if(extras.containsKey("IdParte")) {
                            int id_parte = extras.getInt("IdParte");
                            if(id_parte > 0) {
                                CargarParte(id_parte);
                                _parte_iniciado = true;
                                HabilitarTabWidgets(true);
                            } else {
                                parametros_cargados = false;
                            }
                        } else if(extras.containsKey("Serie") && extras.containsKey("Numero")) {
                            String serie = extras.getString("Serie");
                            int num = extras.getInt("Numero");

                            if(num > 0) {
                                CargarParteHistorico(serie, num);
                                _parte_iniciado = true;
                                HabilitarTabWidgets(true);
                            } else {
                                parametros_cargados = false;
                            }
                        } else {
                            parametros_cargados = false;
                        }
                    } else {
                        parametros_cargados = false;
                    }
                } else {
                    parametros_cargados = false;
                }
            } catch (Exception e) {
                parametros_cargados = false;
                getApp().Log().LogError("Error ActivityParteTrabajo.Parametros.", e);
            }

            // The latest open report is looked up only when neither the intent nor the saved file
            // supplied one. A restored report leaves _parte_iniciado false, so the first Guardar
            // tap still goes through IniciarParte.
            if(!parametros_cargados & !RecuperadoGuardado) CargarUltimoParte();

            EditText txtFiltFichj = (EditText) findViewById(R.id.txtFiltFichj);
            if(txtFiltFichj!=null) {
                this._txtFiltFichj = txtFiltFichj;
                // The filter box filters only the service grid, and only once its adapter exists;
                // an empty service list means no adapter and no filtering.
                this._txtFiltFichj.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        if(_adptServ!=null) _adptServ.FiltrarDataTable(_txtFiltFichj.getText().toString());
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                });
            }

            MostrarTransPendientes();

            // From API 34, a receiver registered at runtime must declare whether it is exported,
            // so the flag is passed only there.
            if(Build.VERSION.SDK_INT>=34)
                registerReceiver(bcReceiverTransPend, new IntentFilter("syrador.ad.cleantec.update_ws_pendientes"), Context.RECEIVER_EXPORTED);
            else
                registerReceiver(bcReceiverTransPend, new IntentFilter("syrador.ad.cleantec.update_ws_pendientes"));
            getApp().ActualizarPosicionGps();
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityParteTrabajo.onCreate.", e);
        }
    }

    //region onDestroy
	@Override public void onDestroy() {
        try {
            if(bcReceiverTransPend!=null)
                this.unregisterReceiver(bcReceiverTransPend);
        } catch (Exception e) { }

        try {
            if(valServSelect!=null)
                if(_adptServ!=null) _adptServ.Remove_ValorSeleccionadoListener(valServSelect);
        } catch (Exception e) { }

        try {
            if(valInastSelect!=null)
                if(_adptInasist!=null) _adptInasist.Remove_ValorSeleccionadoListener(valInastSelect);
        } catch (Exception e) { }

	    super.onDestroy();
	}
	//endregion onDestroy

	@Override public void onResume() {
        // Records this screen as the last activity unless it is closing. It then rebuilds both
        // grids, because a child screen may have changed the shared report's lists.
        super.onResume();
        try {
            if(!_cerrarAct) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                settings.edit().putString("last_activity", this.getClass().getSimpleName()).apply();
                settings.edit().commit();
            }
            CargarGridServicios();
            CargarGridInasistencias();
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityParteTrabajo.onResume.", e);
        }
	}

    /**
     * Sets _cerrarAct before anything else so that GuardarPartePersistente, called from the
     * onPause that follows, writes nothing. It then clears the last_activity preference and
     * deletes the serialized report.
     */
    private void QuitarLastActivity() {
        try {
            _cerrarAct = true;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            settings.edit().putString("last_activity", "").apply();
            settings.edit().commit();

            File file = getApplicationContext().getFileStreamPath("objParteTrabajo.ser");
            if(file.exists()) file.delete();
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityParteTrabajo.QuitarLastActivity.", e);
        }
    }

    /**
     * Saves the report on every pause so that a process restart can bring it back through
     * RecuperarPartePersistente.
     */
    @Override protected void onPause() {
        super.onPause();
        try {
            GuardarPartePersistente();
        } catch (Exception e) {
            if(_app!=null) _app.Log().LogError("Error ActivityParteTrabajo.onPause.", e);
        }
    }

    @Override public void onRestart() {
        super.onRestart();
    }

    /**
     * Writes the whole report with Java serialization to a file private to the app, so
     * ObjParteTrabajo and everything it holds must be Serializable. A member that is not is
     * reported separately as NotSerializableException. Nothing is written once _cerrarAct is set.
     */
    private void GuardarPartePersistente() {
        try {
           if(_objPart!=null && !_cerrarAct) {
               FileOutputStream fos = getApplicationContext().openFileOutput("objParteTrabajo.ser", Context.MODE_PRIVATE);
               ObjectOutputStream oos = new ObjectOutputStream(fos);
               oos.writeObject(_objPart);
               oos.close();
               fos.close();
            }
        } catch (NotSerializableException e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.GuardarPartePersistente(0).", e);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.GuardarPartePersistente.", e);
        }
    }

    /**
     * Returns true only when no saved instance state exists, the file exists, and it yields a
     * non-null report. In that case only the header buttons are refreshed here; the grids are
     * rebuilt later in onResume. Any read or cast failure is logged and gives false.
     */
    private boolean RecuperarPartePersistente() {
        boolean recuperado = false;
        try {
            if(this._InstanceState) return false;

            File file = getApplicationContext().getFileStreamPath("objParteTrabajo.ser");
            boolean exist = file.exists();

            if(!exist) return false;

            FileInputStream fis = getApplicationContext().openFileInput("objParteTrabajo.ser");
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                _objPart = (ObjParteTrabajo) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            // The cast result becomes the live report even if later code rejects it; getParte()
            // replaces a null with an empty report.
            if(_objPart==null) return false;

            recuperado = true;
            MostrarFecha();
            ComprobarEmpleado();
            ComprobarZona();
            ComprobarTurno();
        } catch (NotSerializableException e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.RecuperarPartePersistente(0).", e);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.RecuperarPartePersistente.", e);
        }
        return recuperado;
    }

    /**
     * Shows the report date as a two-digit day and month and a four-digit year, separated by
     * slashes.
     */
    private void MostrarFecha() {
        try {
            Button btFecha = (Button) findViewById(R.id.btFecha);
            if(btFecha==null) return;
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            btFecha.setText(getResources().getString(R.string.lb_fecha) + ": " + sdf1.format(getParte().Fecha));
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.MostrarFecha.", e);
        }
    }

    /**
     * Always resets the label first, so clearing the employee code (0 or below) brings back the
     * plain label instead of leaving the last description.
     */
    private void ComprobarEmpleado() {
        try {
            Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
            if(btEmpleado==null) return;
            btEmpleado.setText(getResources().getString(R.string.lb_empleado));
            if(getParte().CodigoEmpleado>0) {
                btEmpleado.setText(getApp().dbFunc().texto_Empleado(getParte().CodigoEmpleado));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.ComprobarEmpleado.", e);
        }
    }

    /**
     * An empty zone code shows the plain label; any other code shows the zone text looked up in
     * the database.
     */
    private void ComprobarZona() {
        try {
            Button btZona = (Button) findViewById(R.id.btZona);
            if(btZona==null) return;
            btZona.setText(getResources().getString(R.string.lb_zona));
            if(!getParte().CodigoZona.equals("")) {
                btZona.setText(getApp().dbFunc().texto_Zona(getParte().CodigoZona));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.ComprobarZona.", e);
        }
    }

    /**
     * A shift code of 0 or below shows the plain label; any positive code shows the shift text
     * looked up in the database.
     */
    private void ComprobarTurno() {
        try {
            Button btTurno = (Button) findViewById(R.id.btTurno);
            if(btTurno==null) return;
            btTurno.setText(getResources().getString(R.string.lb_turno));
            if(getParte().CodigoTurno>0) {
                btTurno.setText(getApp().dbFunc().texto_Turno(getParte().CodigoTurno));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.ComprobarTurno.", e);
        }
    }

    /**
     * The no-argument form always asks envWs for the current pending count.
     */
    public void MostrarTransPendientes() {
        MostrarTransPendientes(-1);
    }
    /**
     * A negative count means unknown and is replaced by envWs().RegistrosPendientes(); zero or
     * more is shown exactly as given, as the broadcast receiver does.
     */
    public void MostrarTransPendientes(int pendientes) {
        try {
            TextView txtWs = (TextView) findViewById(R.id.txtWs);
            if(txtWs!=null) {
                int n_pendientes = pendientes<0 ? _app.envWs().RegistrosPendientes() : pendientes;
                String txt_pendentes = getResources().getString(R.string.lb_transacciones_ws_pendientes) + ": " + String.valueOf(n_pendientes);
                txtWs.setText(txt_pendentes);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.MostrarTransPendientes.", e);
        }
    }

    /**
     * Builds the zone query for ActivityLTabla; blank codes are excluded, and the comma-separated
     * zone filter of the company, when present, is added before ORDER BY. valuefield 0 points at
     * Codigo, which comes back as the "value" extra and is stored as the zone code.
     */
    public void MostrarLZonas() {
        try {
            String sql = "";

            sql = " SELECT Codigo, Descripcion " +
                    " FROM Zonas AS Z " +
                    " WHERE Z.Codigo <> '' ";

            if(!getApp().dbFunc().cEmp_flt_Zonas().equals("")) {
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "Z", "Codigo");
            }
            sql += " ORDER BY Codigo ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_zona));
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;3");
            startActivityForResult(intent, rqCode_LZon);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.MostrarLZonas.", e);
        }
    }

    /**
     * The first column, CodigoInterno, is the value returned, and onActivityResult parses it as
     * the numeric shift code; the three widths match the three selected columns.
     */
    public void MostrarLTurnos() {
        try {
            String sql = "";

            sql = " SELECT TR.CodigoInterno, TR.Codigo, TR.Descripcion " +
                    " FROM Turnos AS TR " +
                    " ORDER BY TR.Codigo ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", "Turnos");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "0.5;1.1;3");
            startActivityForResult(intent, rqCode_LTurn);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.MostrarLTurnos.", e);
        }
    }

    /**
     * Lists employees with a positive internal code. When the Term_Ocultar_CodEmpleado parameter
     * is set, the visible code is replaced by an empty column so the column count and positions
     * stay the same.
     */
    public void MostrarLEncargados() {
        try {
            String sql = "";
            String grupos = getApp().dbFunc().ValorParametro(SqlKeys.PartTr_GprEncarg);

            if(!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) {
                sql = " SELECT EP.CodigoInterno, EP.Codigo, ";
            } else {
                sql = " SELECT EP.CodigoInterno, '' AS Codigo, ";
            }
            sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, " +
                    " EP.CodigoGrupo, EP.CodigoZona " +
                    " FROM Empleados AS EP " +
                    " WHERE EP.CodigoInterno > 0 ";

            // The group parameter gives code prefixes. A value with ";" such as "A;B;" becomes AND
            // ( EP.CodigoGrupo LIKE 'A%' OR EP.CodigoGrupo LIKE 'B%' ), skipping empty pieces; a
            // value without ";" becomes a single prefix LIKE.
            if(!grupos.equals("")) {

                if(grupos.indexOf(";")>=0) {
                    sql += " AND ( ";
                    int cont = 0;

                    for(String _grupo : grupos.split(";") )  {
                        if(!_grupo.equals("")) {
                            if(cont > 0) sql += " OR ";

                            sql += " EP.CodigoGrupo LIKE '" + _grupo + "%' ";
                            cont++;
                        }
                    }
                    sql += " ) ";

                } else {
                    sql += " AND EP.CodigoGrupo LIKE '" + grupos + "%' ";
                }
            }

            // The company's area, zone and employee-group filters, each a comma list, are added on
            // top of the group prefixes, so an employee must pass all of them.
            if(!getApp().dbFunc().cEmp_flt_Areas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "EP", "CodigoArea");
            if(!getApp().dbFunc().cEmp_flt_Zonas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "EP", "CodigoZona");
            if(!getApp().dbFunc().cEmp_flt_GruposEmpleados().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","), "EP", "CodigoGrupo");

            sql += " ORDER BY EP.Codigo ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", "Empleados");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "0;0.6;1.6");
            startActivityForResult(intent, rqCode_LEncg);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.MostrarLEncargados.", e);
        }
    }

    /**
     * Header picks change the report only when the picker returns RESULT_OK with a value. The
     * employee and shift values must also be numeric before parseInt. The service and absence
     * screens reload their grids whatever result they return, since they edit the shared report
     * directly.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(requestCode == rqCode_LZon) {
                if(resultCode == RESULT_OK) {
                    if(data!=null) {
                        if(data.getStringExtra("value")!=null) {
                            getParte().CodigoZona = data.getStringExtra("value");
                            setButtonBackgroundColorReadyZona();
                            ComprobarZona();
                        }
                    }
                }
            } else if(requestCode == rqCode_LEncg) {
                if(resultCode == RESULT_OK) {
                    if(data!=null) {
                        if(data.getStringExtra("value")!=null) {
                            if(getApp().isNumeric(data.getStringExtra("value"))) {
                                getParte().CodigoEmpleado = Integer.parseInt(data.getStringExtra("value"));
                                setButtonBackgroundColorReadyEncargado();
                                ComprobarEmpleado();
                            }
                        }
                    }
                }
            } else if(requestCode == rqCode_LTurn) {
                if(resultCode == RESULT_OK) {
                    if(data!=null) {
                        if(data.getStringExtra("value")!=null) {
                            if(getApp().isNumeric(data.getStringExtra("value"))) {
                                getParte().CodigoTurno = Integer.parseInt(data.getStringExtra("value"));
                                // The chosen shift is also remembered at application level so that
                                // CargarUltimoParte can offer it again when Term_RecordarUltTurno
                                // is on.
                                getApp().setLastTurno(getParte().CodigoTurno);
                                setButtonBackgroundColorReadyTurno();
                                ComprobarTurno();
                            }
                        }
                    }
                }
            } else if(requestCode == rqCode_NServ) {
                CargarGridServicios();
            } else if(requestCode == rqCode_NInasist) {
                CargarGridInasistencias();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.onActivityResult.", e);
        }
        
    }

    /**
     * The four setButton...Ready helpers paint a header button blue2 to show that the user has
     * chosen that field here; defaults and loaded values keep the original background.
     */
    private void setButtonBackGroundColorReadyDate() {
        Button btFecha= (Button) findViewById(R.id.btFecha);
        if(btFecha!=null) {
            btFecha.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyZona() {
        Button btZona = (Button) findViewById(R.id.btZona);
        if(btZona!=null) {
            btZona.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyTurno() {
        Button btTurno= (Button) findViewById(R.id.btTurno);
        if(btTurno!=null) {
            btTurno.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyEncargado() {
        Button btEncargado = (Button) findViewById(R.id.btEmpleado);
        if(btEncargado!=null) {
            btEncargado.setBackgroundResource(R.color.blue2);
        }
    }

    /**
     * Both bottom buttons share one background; onCreate sets the default and the tab listener
     * switches it to the colour of the selected tab.
     */
    public void setButtonGuardarAceptarBackgroundColor(int drawable) {
        ImageButton btAceptar = (ImageButton) findViewById(R.id.btGuardar);
        if(btAceptar!=null) {
            btAceptar.setBackgroundResource(drawable);
        }
        ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
        if(btCancelar!=null) {
            btCancelar.setBackgroundResource(drawable);
        }
    }

    // Task Date --- --- --- --- --- ---
    private static final int DATE_DIALOG_ID = 0;

    /**
     * Calendar.getInstance() starts from the current moment and set() replaces only the date
     * fields, so Fecha keeps the current time of day. The month index from the picker is
     * zero-based, like Calendar's.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =  new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            getParte().Fecha = calendar.getTime();
            MostrarFecha();
            setButtonBackGroundColorReadyDate();
        }
    };

    /**
     * Builds the same date dialog through the older managed-dialog callback; MostrarDialogo
     * creates and shows it directly instead.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Calendar calendar = Calendar.getInstance();
        switch (id) {
            case DATE_DIALOG_ID:
                calendar.setTime(getParte().Fecha);
                int anno = calendar.get(Calendar.YEAR);
                int mes = calendar.get(Calendar.MONTH);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, mDateSetListener, anno, mes, dia);
        }
        return null;
    }

    /**
     * Opens the date picker on the report's current date; any id other than DATE_DIALOG_ID does
     * nothing.
     */
    private void MostrarDialogo(int id) {
        try {
            Calendar calendar = Calendar.getInstance();
            switch (id) {
                case DATE_DIALOG_ID:
                    calendar.setTime(getParte().Fecha);
                    int anno = calendar.get(Calendar.YEAR);
                    int mes = calendar.get(Calendar.MONTH);
                    int dia = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dateDialog = new DatePickerDialog(this, mDateSetListener, anno, mes, dia);
                    dateDialog.show();
                    break;
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.MostrarDialogo.", e);
        }
    }
    // Task Date --- --- --- --- --- ---

    private void CargarUltimoParte() {
        CargarUltimoParte(false);
    }
    /**
     * Finds the newest unfinished report whose start time is within the last 13 hours. If it is
     * dated yesterday and the question has not been asked, the user is asked first: yes calls this
     * again with noPreguntarAyer true. Otherwise it loads only the header, or, with no such
     * report, restores the last shift.
     */
    private void CargarUltimoParte(boolean noPreguntarAyer) {
        try {
            SimpleDateFormat sdf = null;
            String sqlUltimo = "";
            Date hoy = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(hoy);
            // Calendar.HOUR with -13 moves back 13 hours; at 10:00 the cutoff is 21:00 the
            // previous day. It is compared as text against HoraInicio in the same yyyy-MM-dd
            // HH:mm:ss form.
            c.add(Calendar.HOUR, -13);

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

            sqlUltimo = "SELECT MAX(IdParte) FROM PDA_PartesTrabajo " +
                    " WHERE Finalizado = 0 " +
                    " AND HoraInicio >= '" + sdf.format(c.getTime()) + "' ";

            Object obj = getApp().dbHelp().ExecuteScalar_Int(sqlUltimo);

            int id_ult = 0;
            // A null result means no matching row. The yesterday check then compares the stored
            // Fecha, written as a date at 00:00:00, with _app.Ayer().
            if(obj!=null) {
                id_ult = (int) obj;

                if(!noPreguntarAyer) {
                    sqlUltimo = "";
                    sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

                    sqlUltimo += " SELECT IdParte FROM PDA_PartesTrabajo " +
                            " WHERE IdParte = " + id_ult + " " +
                            " AND Fecha = '" + sdf.format(_app.Ayer()) + " 00:00:00' ";

                    // the pending parte is dated yesterday
                    Object oTemp = getApp().dbHelp().ExecuteScalar_Int(sqlUltimo);
                    if(oTemp!=null) {
                        // Returns here so nothing is loaded before the answer;
                        // resultCargarParteAyer carries on from the dialog.
                        ConfirmarCargarParteAyer();
                        return;
                    }
                }
            }

            if(id_ult>0) {
                // completo false loads only the header data. Grids, notes and signature are not
                // filled here, and onResume then draws the grids from whatever lists the loaded
                // object holds.
                CargarParte(id_ult, false);
            } else {
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RecordarUltTurno)) {
                    int turno = getApp().getLastTurno();
                    if(turno > 0) {
                        getParte().CodigoTurno = turno;
                        ComprobarTurno();
                    }
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.CargarUltimoParte.", e);
        }
    }

    /**
     * Refreshes the header buttons and the finished box from the current report. With completo, it
     * also fills both grids, the notes and any stored signature. A finished report disables
     * Guardar and dims it to alpha 95 of 255.
     */
    private void CargarDatosParte(boolean completo) {
        try {
            MostrarFecha();
            ComprobarEmpleado();
            ComprobarTurno();
            ComprobarZona();

            CheckBox chkFinalizado = (CheckBox) findViewById(R.id.chkFinalizado);

            if(chkFinalizado!=null) {
                chkFinalizado.setChecked(_objPart.Finalizado);
            }

            if(completo) {
                CargarGridServicios();
                CargarGridInasistencias();

                EditText txtObserv = (EditText) findViewById(R.id.txtObserv);
                if (txtObserv != null) {
                    txtObserv.setText(getParte().Observaciones);
                }
                SignatureView firma = (SignatureView) findViewById(R.id.firma);
                if (firma != null) {
                    if (getParte().Firma != null) firma.LoadSignature(getParte().Firma);
                }
            }
            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
            if(btGuardar!=null) {
                if(_objPart.Finalizado) {
                    btGuardar.setEnabled(false);
                    btGuardar.setImageAlpha(95);
                } else {
                    btGuardar.setEnabled(true);
                    btGuardar.setImageAlpha(255);
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.CargarDatosParte.", e);
        }
    }

    /**
     * Replaces the report with the historic one for this series and number and shows it in full; a
     * negative number is ignored and zero is passed through.
     */
    private void CargarParteHistorico(String serie, int numero) {
        if(numero < 0) return;
        try {
            _objPart = getApp().dtPartTrabj().CargarParteHistorico(serie, numero);
            CargarDatosParte(true);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.CargarParteHistorico.", e);
        }
    }

    private void CargarParte(int idParte) {
        CargarParte(idParte, true);
    }
    /**
     * Replaces the report with the local record for idParte and shows it; completo is passed both
     * to the loader and to CargarDatosParte, so both agree on how much is shown. A negative id is
     * ignored.
     */
    private void CargarParte(int idParte, boolean completo) {
        if(idParte < 0) return;
        try {
            _objPart = getApp().dtPartTrabj().getRegistroParte(idParte, completo);
            CargarDatosParte(completo);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.CargarDatosTarea.", e);
        }
    }

    /**
     * Enables or disables tabs 1 to 4 and never the header tab. The tabs must already exist:
     * before NuevaPestana has run, getChildAt returns null and the failure is only logged.
     */
    private void HabilitarTabWidgets(boolean habilitar) {
        try {
            mTabHost.getTabWidget().getChildAt(_ixTab_Serv).setEnabled(habilitar);
            mTabHost.getTabWidget().getChildAt(_ixTab_Inasist).setEnabled(habilitar);
            mTabHost.getTabWidget().getChildAt(_ixTab_Observ).setEnabled(habilitar);
            mTabHost.getTabWidget().getChildAt(_ixTab_Firma).setEnabled(habilitar);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.HabilitarTabWidgets.", e);
        }
    }

    /**
     * Checks the mandatory fields in the order zone, shift, employee and stops at the first
     * missing one with a toast. It then reuses a local report for the same date, or loads a
     * historic one, or starts a new one. In every successful case it enables the tabs and opens
     * the services tab.
     */
    private void IniciarParte() {
        try {
            SimpleDateFormat sdf = null;
            String sql = "";
            String sqlParte = "";
            Object obj = null;
            String serie = "";
            int numero = 0;

            if(_zona_oblig && getParte().CodigoZona.equals("")) {
                _app.myToast(R.string.msg_indicar_zona);
                return;
            }
            if(_turno_oblig && getParte().CodigoTurno<=0) {
                _app.myToast(R.string.msg_indicar_turno);
                return;
            }
            if(_empl_oblig && getParte().CodigoEmpleado<=0) {
                _app.myToast(R.string.msg_indicar_empleado);
                return;
            }

            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

            // Matches the stored Fecha, written as the date at 00:00:00. Zone and shift narrow the
            // match only when they are mandatory, and IdParte DESC puts the newest report first
            // for the scalar read.
            sqlParte = " SELECT IdParte FROM PDA_PartesTrabajo " +
                    " WHERE Fecha = '" + sdf.format(getParte().Fecha) + " 00:00:00' ";

            if(_zona_oblig) sqlParte += " AND CodigoZona = '" + getParte().CodigoZona + "' ";
            if(_turno_oblig) sqlParte += " AND CodigoTurno = " + String.valueOf(getParte().CodigoTurno) + " ";

            sqlParte += " ORDER BY IdParte DESC ";

            obj = getApp().dbHelp().ExecuteScalar_Int(sqlParte);

            // The historic table is consulted only when no local report matched and the
            // Term_CargarPartesTrabajo parameter is on; there, zone and shift are always part of
            // the match.
            if(obj==null && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPartesTrabajo)) {
                serie = "";
                numero = 0;

                sql = "SELECT Serie, Numero FROM PartesTrabajo_Historico " +
                        " WHERE Fecha = '" + sdf.format(getParte().Fecha) + " 00:00:00' ";
                sql += " AND CodigoZona = '" + getParte().CodigoZona + "' ";
                sql += " AND CodigoTurno = " + String.valueOf(getParte().CodigoTurno) + " ";

                rowTable row = getApp().dbHelp().ExecuteDataRow(sql);
                if(row!=null) {
                    serie = row.getString("Serie");
                    numero = row.getInt("Numero");

                    CargarParteHistorico(serie, numero);
                    _parte_iniciado = true;
                    HabilitarTabWidgets(true);

                    mTabHost.setCurrentTab(_ixTab_Serv);
                    return;
                }
            }

            if(obj!=null) {
                CargarParte((int) obj);
            } else {

                // No match was found but the current object is a stored report, for example one
                // loaded for another date. A fresh object is therefore made that keeps only the
                // chosen turno, employee, zone and date, so a new report is created instead of the
                // old one being overwritten.
                if(getParte().IdParte > 0) {
                    int turno = getParte().CodigoTurno;
                    int empleado = getParte().CodigoEmpleado;
                    String zona = getParte().CodigoZona;
                    Date fecha = getParte().Fecha;

                    _objPart = new ObjParteTrabajo();
                    getParte().CodigoTurno = turno;
                    getParte().CodigoEmpleado = empleado;
                    getParte().CodigoZona = zona;
                    getParte().Fecha = fecha;
                }
            }

            _parte_iniciado = true;
            HabilitarTabWidgets(true);

            mTabHost.setCurrentTab(_ixTab_Serv);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.IniciarParte.", e);
        }
    }

    /**
     * Repeats the mandatory-field checks, then copies the finished box, notes and signature from
     * the form into the report before storing it.
     */
    private void GuardarParte() {
        try {
            if(_zona_oblig && getParte().CodigoZona.equals("")) {
                _app.myToast(R.string.msg_indicar_zona);
                return;
            }
            if(_turno_oblig && getParte().CodigoTurno<=0) {
                _app.myToast(R.string.msg_indicar_turno);
                return;
            }
            if(_empl_oblig && getParte().CodigoEmpleado<=0) {
                _app.myToast(R.string.msg_indicar_empleado);
                return;
            }
            CheckBox chkFinalizado = (CheckBox) findViewById(R.id.chkFinalizado);
            if(chkFinalizado!=null) getParte().Finalizado = chkFinalizado.isChecked();

            EditText txtObserv = (EditText) findViewById(R.id.txtObserv);
            if(txtObserv!=null) getParte().Observaciones = txtObserv.getText().toString();

            SignatureView firma = (SignatureView) findViewById(R.id.firma);
            if(firma!=null) {
                // The signature is copied only when the pad holds strokes, so an empty pad never
                // overwrites a loaded signature; BorrarFirma sets Firma to null directly.
                if(firma.ConDatos()) {
                    getParte().Firma = firma.getSignatureBytes();
                }
            }

            // A finished report is refused while HayLineasPendientes reports open lines. The
            // Term_FichajeSalidaSinEntrada parameter is passed so that the report can decide
            // whether an exit without an entry counts as open.
            if(getParte().Finalizado)
                if(getParte().HayLineasPendientes(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeSalidaSinEntrada))) {
                    getApp().myToastShort(R.string.msg_registros_pendientes_indicar_entrada_salida);
                    return;
                }

            GuardarParteConfirmado();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.GuardarParte.", e);
        }
    }

    /**
     * Answer to the question about yesterday's report: yes loads it by calling CargarUltimoParte
     * without asking again; no leaves the report unloaded and only pre-fills the remembered shift
     * when that option is on.
     */
    DialogInterface.OnClickListener resultCargarParteAyer = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int butt) {
            switch (butt) {
                case DialogInterface.BUTTON_POSITIVE:
                    CargarUltimoParte(true);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RecordarUltTurno)) {
                        int turno = getApp().getLastTurno();
                        if(turno > 0) {
                            getParte().CodigoTurno = turno;
                            ComprobarTurno();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Both buttons share one listener, which tells them apart by the button constant it receives.
     */
    private void ConfirmarCargarParteAyer() {
        try {
            DialogInterface.OnClickListener dialogClickListener = resultCargarParteAyer;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("¿Desea cargar Parte no Finalizado de Ayer?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.ConfirmarCargarParteAyer.", e);
        }
    }

    /**
     * Yes stores the report through GuardarParteConfirmado; No closes the dialog and changes
     * nothing.
     */
    DialogInterface.OnClickListener confirmGuardar = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int butt) {
            switch (butt) {
                case DialogInterface.BUTTON_POSITIVE:
                    GuardarParteConfirmado();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * On a successful store it refreshes the pending-transaction count, clears the saved state and
     * closes with RESULT_OK. On failure it shows the failed-save toast and keeps the screen open
     * with its data.
     */
    private void GuardarParteConfirmado() {
        try {
            if(getApp().dtPartTrabj().GuardarParte(getParte())) {
                getApp().ActualizarTransacionesPendientes();

                getApp().myToast_guardado(R.string.lb_parte_trabajo);
                QuitarLastActivity();
                setResult(RESULT_OK);

                if(Build.VERSION.SDK_INT>=21)
                    finishAndRemoveTask();
                else
                    finish();
                System.gc();
            } else {
                getApp().myToast_guardado(R.string.lb_parte_trabajo, false);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.GuardarParteConfirmado.", e);
        }
    }

    /**
     * Grid row size read once from Term_GridSize and shared by both grids; -1 marks it as not read
     * yet.
     */
    private int _GridSize = -1;
    /**
     * Turns the in-memory service lines into one query of constant SELECTs joined by UNION, with
     * no table behind it. The MyAdapterTable shows that query. An empty or null list only hides
     * the grid and leaves any existing adapter unchanged.
     */
    private void CargarGridServicios() {
        String nom_emple = "";

        String sql = "";
        SimpleDateFormat sdf = null;

        try {
            _numLinServ = -1;

            if(_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            TableFixHeaders tabla = (TableFixHeaders) findViewById(R.id.gridFichajes);
            if(tabla==null) return;

            if(getParte().Servicios==null) {
                tabla.setVisibility(View.GONE);
                return;
            }
            if(getParte().Servicios.size()<=0) {
                tabla.setVisibility(View.GONE);
                return;
            }

            tabla.setVisibility(View.VISIBLE);

            sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);

            for(ObjParteTrabajoServicio obj : getParte().Servicios) {

                if(!sql.equals("")) sql += " UNION ";

                // Single quotes in looked-up names are doubled so that the text stays a valid SQL
                // literal; a name containing ' becomes '' inside the quotes.
                nom_emple = String.valueOf(getApp().dbFunc().texto_Empleado(obj.CodigoEmpleado)).replace("'", "''");

                sql += " SELECT " + String.valueOf(obj.NumeroLinea) + " AS NumeroLinea, " +
                        " '" + sdf.format(obj.HoraEntrada) + "' AS [H.Entrada], " +
                        " '" + sdf.format(obj.HoraSalida) + "' AS [H.Salida], " +
                        " '" + nom_emple + "' AS Empleado ";

                sql += " , '" + getApp().dbFunc().texto_Sitio(obj.CodigoSitio).replace("'", "''") + "' AS Sitio ";
            }

            if(_adptServ==null) {
                // The adapter is created once and then only gets new SQL, so the selection
                // listener is added once. Its key comes from the class name and this method's
                // name, found through an anonymous class. Column 0, NumeroLinea, has width 0 and
                // is the value reported on selection.
                _adptServ = new MyAdapterTable(this, this, sql, "0;0.7;0.7;3;3", _GridSize, getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
                _adptServ.SetnColValor(0);
                _adptServ.Add_ValorSeleccionadoListener(valServSelect);
            } else {
                _adptServ.ActualizarSql(sql);
            }
            tabla.setAdapter(_adptServ);
        } catch (Exception e) {
            if(_app!=null) _app.Log().LogError("Error ActivityParteTrabajo.CargarGridServicios.", e);
        }
    }

    /**
     * Clears the selection first, so that any invalid or unknown value leaves _numLinServ at -1.
     * It keeps the number only when a service line with that NumeroLinea exists in the current
     * report.
     */
    private void ServicioSeleccionado(String value) {
        int num_por_defecto = -1;
        int num = -1;
        boolean encontrado = true;

        try {
            _numLinServ = num_por_defecto;
            if(value==null) return;
            if(!getApp().isNumeric(value)) return;
            if(getParte().Servicios==null) return;
            if(getParte().Servicios.size()<=0) return;

            num = Integer.valueOf(value);

            encontrado = false;

            for(ObjParteTrabajoServicio obj : getParte().Servicios) {
                if(obj.NumeroLinea == num) {
                    encontrado = true;
                    break;
                }
            }

            if(!encontrado) return;

            _numLinServ = num;
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.ServicioSeleccionado.", e);
        }
    }
    public void ActividadServicio(boolean entrada) {
        ActividadServicio(entrada, 0);
    }
    /**
     * salida=1 marks an exit, and NumLinea is sent only for an existing line. The report is handed
     * over through the application so that the child screen edits this same object; the grid is
     * rebuilt when it returns.
     */
    public void ActividadServicio(boolean entrada, int numLinea) {
        try {
            Intent intent = new Intent(this, ActivityParteTrabajoServicio.class);

            if(!entrada) {
                intent.putExtra("salida", 1);
            }

            if(numLinea > 0) intent.putExtra("NumLinea", numLinea);

            getApp().SetParteTrabajo(getParte());
            startActivityForResult(intent, rqCode_NServ);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.ActividadServicio.", e);
        }
    }

    /**
     * Only asks for confirmation and always returns false; the deletion itself happens in the
     * borrarServicio callback.
     */
    private boolean BorrarServicio() {
        try {
            if (_numLinServ <= 0) return false;

            DialogInterface.OnClickListener dialogClickListener = borrarServicio;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea Borrar el Registro?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.BorrarServicio.", e);
        }
        return false;
    }

    DialogInterface.OnClickListener borrarServicio = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int butt) {
            switch (butt) {
                case DialogInterface.BUTTON_POSITIVE:
                    BorrarServicioConfirmado();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Deletes from the database first and removes the line from memory only if that works. The
     * grid is then rebuilt, which resets the selection to -1, and the pending count is refreshed.
     */
    private boolean BorrarServicioConfirmado() {
        ObjParteTrabajoServicio _parte_traserv = null;
        boolean ok = false;

        try {
            if(_numLinServ <= 0) return false;

            _parte_traserv = getParte().GetServicioLinea(_numLinServ);
            if(_parte_traserv==null) return false;

            ok = getApp().dtPartTrabj().BorrarServicio(_parte_traserv);

            if(ok) {
                getParte().BorrarServicio(_parte_traserv);
                CargarGridServicios();
                getApp().ActualizarTransacionesPendientes();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.BorrarServicioConfirmado.", e);
        }
        return ok;
    }

    public void ActividadInasistencia() {
        ActividadInasistencia(0);
    }
    /**
     * Same handover as ActividadServicio but with no entry or exit flag; NumLinea is sent only for
     * an existing absence line.
     */
    public void ActividadInasistencia(int numLinea) {
        try {
            Intent intent = new Intent(this, ActivityParteTrabajoInasistencia.class);

            if(numLinea > 0) intent.putExtra("NumLinea", numLinea);

            getApp().SetParteTrabajo(getParte());
            startActivityForResult(intent, rqCode_NInasist);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.ActividadInasistencia.", e);
        }
    }

    /**
     * Only asks for confirmation and always returns false; the deletion itself happens in the
     * borrarInasistencia callback.
     */
    private boolean BorrarInasistencia() {
        try {
            if (_numLinInast <= 0) return false;

            DialogInterface.OnClickListener dialogClickListener = borrarInasistencia;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea Borrar el Registro?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.BorrarInasistencia.", e);
        }
        return false;
    }

    DialogInterface.OnClickListener borrarInasistencia = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int butt) {
            switch (butt) {
                case DialogInterface.BUTTON_POSITIVE:
                    BorrarInasistenciaConfirmado();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Same order as for services: delete in the database, then remove from memory, then rebuild
     * the grid and refresh the pending count, and only when the delete has worked.
     */
    private boolean BorrarInasistenciaConfirmado() {
        ObjParteTrabajoInasistencia _parte_trinasist = null;
        boolean ok = false;

        try {
            if(_numLinInast <= 0) return false;

            _parte_trinasist = getParte().GetInasistenciaLinea(_numLinInast);
            if(_parte_trinasist==null) return false;

            ok = getApp().dtPartTrabj().BorrarInasistencia(_parte_trinasist);

            if(ok) {
                getParte().BorrarInasistencia(_parte_trinasist);
                CargarGridInasistencias();
                getApp().ActualizarTransacionesPendientes();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.BorrarInasistenciaConfirmado.", e);
        }
        return ok;
    }

    private MyAdapterTable _adptInasist = null;
    /**
     * Builds the absence grid the same way as the service grid, with three columns: a hidden line
     * number, employee and reason. Names are quoted the same way, and an empty list only hides the
     * grid.
     */
    private void CargarGridInasistencias() {
        String nom_emple = "";
        String nom_motivo = "";

        String sql = "";

        try {
            _numLinInast = -1;

            if(_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            TableFixHeaders tabla = (TableFixHeaders) findViewById(R.id.gridInasistencias);
            if(tabla==null) return;

            if(getParte().Inasistencias==null) {
                tabla.setVisibility(View.GONE);
                return;
            }
            if(getParte().Inasistencias.size()<=0) {
                tabla.setVisibility(View.GONE);
                return;
            }

            tabla.setVisibility(View.VISIBLE);

            for(ObjParteTrabajoInasistencia obj : getParte().Inasistencias) {

                if(!sql.equals("")) sql += " UNION ";

                nom_emple = String.valueOf(getApp().dbFunc().texto_Empleado(obj.CodigoEmpleado)).replace("'", "''");
                nom_motivo = String.valueOf(getApp().dbFunc().texto_Motivo(obj.Motivo)).replace("'", "''");

                sql += " SELECT " + String.valueOf(obj.NumeroLinea) + " AS NumeroLinea, " +
                        " '" + nom_emple + "' AS Empleado, " +
                        " '" + nom_motivo + "' AS Motivo ";
            }

            if(_adptInasist==null) {
                _adptInasist = new MyAdapterTable(this, this, sql, "0;2;3", _GridSize, getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
                _adptInasist.SetnColValor(0);
                _adptInasist.Add_ValorSeleccionadoListener(valInastSelect);
            } else {
                _adptInasist.ActualizarSql(sql);
            }
            tabla.setAdapter(_adptInasist);
        } catch (Exception e) {
            if(_app!=null) _app.Log().LogError("Error ActivityParteTrabajo.CargarGridInasistencias.", e);
        }
    }

    /**
     * Mirrors ServicioSeleccionado for absences: _numLinInast is reset to -1 and set only to a
     * NumeroLinea found in the current report's absence list.
     */
    private void InasistenciaSeleccionado(String value) {
        int num_por_defecto = -1;
        int num = -1;
        boolean encontrado = true;

        try {
            _numLinInast = num_por_defecto;
            if(value==null) return;
            if(!getApp().isNumeric(value)) return;
            if(getParte().Inasistencias==null) return;
            if(getParte().Inasistencias.size()<=0) return;

            num = Integer.valueOf(value);

            encontrado = false;

            for(ObjParteTrabajoInasistencia obj : getParte().Inasistencias) {
                if(obj.NumeroLinea == num) {
                    encontrado = true;
                    break;
                }
            }

            if(!encontrado) return;

            _numLinInast = num;
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajo.InasistenciaSeleccionado.", e);
        }
    }

    /**
     * _InstanceState is true when the system recreated the screen with saved state. _cerrarAct is
     * true once the screen is closing on purpose; it blocks both the file write in onPause and the
     * last_activity update in onResume.
     */
    private boolean _InstanceState = false;
    private boolean _cerrarAct = false;

    /**
     * Grid selection callbacks, registered when each adapter is created and removed in onDestroy;
     * null values are dropped before they reach the selection handlers.
     */
    private ValorSeleccionadoListener valServSelect = new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String value) {
            if(value!=null) ServicioSeleccionado(value);
        }
    };

    private ValorSeleccionadoListener valInastSelect = new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String value) {
            if(value!=null) InasistenciaSeleccionado(value);
        }
    };

    private MyAdapterTable _adptServ = null;

    /**
     * Clears both the stored signature bytes and the drawing. Because GuardarParte copies a
     * signature only from a pad that has strokes, the null remains when the report is saved.
     */
    private void BorrarFirma() {
        try {
            getParte().Firma = null;
            SignatureView firma = (SignatureView) findViewById(R.id.firma);
            if(firma!=null) {
                firma.clearSignature();
            }
        } catch (Exception e) {
            if(_app!=null) _app.Log().LogError("Error ActivityParteTrabajo.BorrarFirma.", e);
        }
    }
}
