/*
 * Lists pending services from the local database in a fixed-header grid, lets the user filter and
 * tick rows, and turns each ticked pending service into a saved task before deleting it from the
 * pending table. The grid query is rebuilt by sqlListaServicios from the cached column text of
 * LCampos_ServiciosFinalizar, configuration filters and the user filter held in _filtServ, which
 * the filter screen edits through a request and result round trip. An optional end date, end time
 * and employee picked on screen are kept in fields and applied in FinalizarServicios, unless
 * real-time mode is on, in which case the current clock is used. Finishing runs only through a
 * confirmation dialog; each removed pending service sends a broadcast with the new pending count,
 * and the grid is reloaded after the batch.
 */
package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import syrador.ad.cleantec.Objetos.ObjFiltroServicios;
import syrador.ad.cleantec.Objetos.ObjTarea;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen that finishes pending services in bulk; all of its state lives in instance fields, so
 * each new instance starts with no user filter, no chosen date, time or employee, and an empty
 * column cache.
 */
public class ActivityFinServicios extends BaseActivity {

    /**
     * Grid size parameter, read from Term_GridSize on the first CargarGridServicios call; -1 marks
     * it as not yet read, so later reloads skip the database lookup.
     */
    private int _GridSize = -1;

    /**
     * Ids passed to MostrarDialogo and onCreateDialog to choose between the date picker and the
     * end-time picker.
     */
    private static final int DATE_DIALOG_ID = 0;
    private static final int HFIN_DIALOG_ID = 2;

    /**
     * Request codes that onActivityResult uses to tell the filter screen's result from the
     * employee list's result.
     */
    private static final int rqCode_FiltServ = 5402;
    private static final int rqCode_LEmpl = 1005;

    /**
     * Grid adapter, built on the first CargarGridServicios call that finds the grid view and then
     * only given new SQL; while it is null, the select buttons, the confirmation and
     * FinalizarServicios do nothing.
     */
    private MyAdapterTable _adptServ = null;
    /**
     * User filter; empty strings, codes of zero and the FechaVacia date mean that criterion is
     * neither applied by sqlListaServicios nor sent to the filter screen.
     */
    private ObjFiltroServicios _filtServ = new ObjFiltroServicios();
    /**
     * Read from Term_TiempoReal in onCreate; when true, the date and time buttons are ignored and
     * FinalizarServicios stamps the current time instead of the chosen one.
     */
    private boolean _tiempo_real = false;

    /**
     * End date and end time chosen on screen; both start as the FechaVacia date, and every reader
     * compares against that date to mean not chosen.
     */
    private Date _fechaServ = new FechaVacia().getDate();
    private Date _horaServ = new FechaVacia().getDate();

    /**
     * _Term_CodEmpleado is the employee set in the terminal parameters and _emplServ the one
     * picked from the list; _emplServ wins whenever it is above zero, both for the button text and
     * for the saved task.
     */
    private int _Term_CodEmpleado = 0;
    private int _emplServ = 0;

    /**
     * Cache of the SELECT column text, filled on the first LCampos_ServiciosFinalizar call and
     * reused for the life of the activity, so configuration changes made later are not seen by
     * this instance.
     */
    private String _lCampServFin = "";

    /**
     * Stores the picked day as _fechaServ. Calendar.getInstance() starts at the current instant
     * and set(year, month, day) changes only those fields, so the stored date keeps the current
     * hour, minute and second; monthOfYear is zero-based, as Calendar expects.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    Calendar _calendar = Calendar.getInstance();
                    _calendar.set(year, monthOfYear, dayOfMonth);

                    _fechaServ = _calendar.getTime();
                    MostrarFecha();
                }
            };

    /**
     * Builds _horaServ from the day part of _fechaServ plus the picked hour and minute, with
     * seconds and milliseconds from the current instant. The day is copied at the moment of
     * picking, so a later date change does not move _horaServ: the date should be chosen first,
     * then the time. With no date chosen, the day comes from the FechaVacia date.
     */
    private TimePickerDialog.OnTimeSetListener mHFinListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    Calendar _calendar = Calendar.getInstance();
                    _calendar.setTime(_fechaServ);
                    _calendar.set(_calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

                    _horaServ = _calendar.getTime();
                    MostrarHFin();
                }
            };

    /**
     * Sets up the screen in a fixed order: orientation and layout, button handlers, parameters,
     * then the first grid load. _tiempo_real and _Term_CodEmpleado are read before the grid loads,
     * and CargarGridServicios runs last so it sees the initial empty filter. Any exception is
     * logged and the screen is left as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Portrait is forced unless the device is one of the two tablet kinds checked here or
            // Term_RotarPantalla allows rotation.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_finalizar_servicios);
            setTitle(getString(R.string.lb_finalizar_servicios));

            ImageButton btCancel = (ImageButton) findViewById(R.id.btCancelar);
            if (btCancel != null)
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reports RESULT_CANCELED to the caller; on Android 5.0 and later
                        // finishAndRemoveTask also removes the task from the recent tasks list,
                        // while older versions just finish.
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();

                        System.gc();
                    }
                });

            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
            if (btGuardar != null)
                btGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Nothing is saved here; the confirmation dialog decides whether
                        // FinalizarServicios runs.
                        ConfirmarFinServicios();
                    }
                });

            ImageButton btFilt = (ImageButton) findViewById(R.id.btBorrarFiltro);
            if (btFilt != null)
                btFilt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing replaces the whole filter with a fresh object, so every user
                        // criterion is dropped at once before the reload.
                        _filtServ = new ObjFiltroServicios();
                        CargarGridServicios();
                    }
                });

            ImageButton btFiltr = (ImageButton) findViewById(R.id.btFiltrar);
            if (btFiltr != null)
                btFiltr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the filter screen; the new values come back through
                        // onActivityResult under rqCode_FiltServ.
                        MostrarFiltroServicios();
                    }
                });


            ImageButton btSelAll = (ImageButton) findViewById(R.id.btSelAll);
            if (btSelAll != null)
                btSelAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The adapter holds the selection; FinalizarServicios later reads it as
                        // the "X" mark in column 0 of getData().
                        if (_adptServ != null)
                            _adptServ.SelectAll();
                    }
                });

            ImageButton btSelNon = (ImageButton) findViewById(R.id.btSelNone);
            if (btSelNon != null)
                btSelNon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_adptServ != null)
                            _adptServ.SelectNone();
                    }
                });

            // Real-time mode is read once here, so a change of Term_TiempoReal applies only to a
            // new instance of the screen.
            _tiempo_real = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TiempoReal);

            _Term_CodEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            // Shows the terminal's employee on the button at start; with no terminal employee the
            // button keeps its layout text.
            if (_Term_CodEmpleado > 0)
                ComprobarEmpleado();

            Button btFecha = (Button) findViewById(R.id.btFecha);
            if (btFecha != null)
                btFecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In real-time mode FinalizarServicios ignores _fechaServ and _horaServ,
                        // so the pickers are not offered.
                        if (!_tiempo_real)
                            MostrarDialogo(DATE_DIALOG_ID);
                    }
                });

            Button btHora = (Button) findViewById(R.id.btHora);
            if (btHora != null)
                btHora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!_tiempo_real)
                            MostrarDialogo(HFIN_DIALOG_ID);
                    }
                });

            Button btEmpl = (Button) findViewById(R.id.btEmpleado);
            if (btEmpl != null)
                btEmpl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the employee list; the chosen code returns through
                        // onActivityResult under rqCode_LEmpl.
                        MostrarLEmpleados();
                    }
                });

            // First load, after all handlers and parameters are in place.
            CargarGridServicios();
        }
        catch (Exception e) {
            // Logging is skipped when _app is null, so the handler itself never throws while
            // reporting the failure.
            if(_app != null)
                _app.Log().LogError("Error ActivityFinServicios.OnCreate.", e);
        }
    }

    /**
     * Builds the grid query, picks column widths, then creates the adapter once or hands it the
     * new SQL, and refreshes the row-count label. It runs on start, after the filter changes or is
     * cleared, and after FinalizarServicios, so the list follows the current filter and the
     * pending table. Errors are logged and leave the previous grid in place.
     */
    private void CargarGridServicios() {
        try {
            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }

            // The query is built before the grid view is looked up, so sqlListaServicios runs, and
            // fills the column cache, even when the layout has no grid.
            String query = sqlListaServicios();

            TableFixHeaders tabla = (TableFixHeaders) findViewById(R.id.gridServicios);

            if (tabla == null)
                return;

            // Trimmed so spaces around the parameter value do not affect the ";" test below.
            String colW = getApp().dbFunc().ValorParametro(SqlKeys.Term_LFinSvc_Anchos).trim(); // Anchos columnas lista servicios a finalizar.
            // A width list counts as configured only when ";" appears after its first character;
            // zero widths are then prepended, matching the three leading columns IdOculto,
            // CodIntSitio and CodIntTipoServicio that a configured Term_LFinSvc_Campos list adds.
            // Example: "1;2.5" becomes "0;0;0;1;2.5". Any other value falls back to a built-in
            // list.
            if (colW.indexOf(";") > 0) {
                // Las 3 primeras columnas (ocultas) con tamaño 0 para que las columnas configuradas sigan viéndose.
                colW = "0;0;0;" + colW;
            }
            else {
                // The two built-in lists differ only in their third width: 0 hides that column,
                // and 0.6 shows it when Term_ServPend_VerHIini is on.
                boolean mostrarInfoBasica = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_VerHIini);
                if (!mostrarInfoBasica)
                    colW = "0;0.6;0;1.6;2.8;2.2;1.2;1.4;0;1.6;0.6;0;1.2";
                else    //  0-CHK; 1-IdServicio; 2-Fecha; 3-HoraIni; 4-CodigoSitio; 5-Sitio; 6-TiposServicio; 7-Area; 8-CodEstado; 9-Estado
                    colW = "0;0.6;0.6;1.6;2.8;2.2;1.2;1.4;0;1.6;0.6;0;1.2";
            }

            // The adapter is built once; its last argument joins the class name to the enclosing
            // method name, found through an empty anonymous class, giving
            // "ActivityFinServicios_CargarGridServicios". Later calls pass only the new SQL to
            // ActualizarSql, so width changes take effect only when the adapter is built.
            if (_adptServ == null)
                _adptServ = new MyAdapterTable(this, this, query,
                        colW, _GridSize, true,
                        getClass().getSimpleName() + "_" + new Object() {
                        }.getClass().getEnclosingMethod().getName());
            else
                _adptServ.ActualizarSql(query);

            tabla.setAdapter(_adptServ);

            TextView tv = (TextView) findViewById(R.id.lbNumServicios);
            if (tv != null) {
                // The label shows the adapter's row count through the msg_cuenta_servicios format
                // string.
                tv.setText(getResources().getString(R.string.msg_cuenta_servicios, _adptServ.getRowCount()));
            }
        } catch (Exception e) {
            if(_app != null)
                _app.Log().LogError("Error ActivityFinServicios.CargarGridServicios.", e);
        }
    }

    /**
     * Dispatches on request code: the filter screen's result is copied into _filtServ and the grid
     * reloaded, and the employee list's result sets _emplServ. Cancelled results or results
     * without an Intent change nothing. A date extra that cannot be parsed throws, which is caught
     * and logged, and the fields after it and the reload are then skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Guard so the field copies below can assume a filter object exists.
            if (_filtServ == null)
                _filtServ = new ObjFiltroServicios();

            if (requestCode == rqCode_FiltServ) {
                if (resultCode == RESULT_OK && data != null) {

                    // String criteria are copied only when the extra is present, so an absent
                    // extra keeps the previous value.
                    if (data.getStringExtra("CodigoZona") != null)
                        _filtServ.CodigoZona = data.getStringExtra("CodigoZona");

                    if (data.getStringExtra("CodigoArea") != null)
                        _filtServ.CodigoArea = data.getStringExtra("CodigoArea");

                    if (data.getStringExtra("CodigoAmbito") != null)
                        _filtServ.CodigoAmbito = data.getStringExtra("CodigoAmbito");

                    if (data.getStringExtra("TipoSitio") != null)
                        _filtServ.TipoSitio = data.getStringExtra("TipoSitio");

                    if (data.getStringExtra("GrupoServicios") != null)
                        _filtServ.GrupoServicios = data.getStringExtra("GrupoServicios");

                    // Integer criteria always overwrite: a missing extra yields 0, which
                    // sqlListaServicios treats as no filter.
                    _filtServ.TipoServicio = data.getIntExtra("TipoServicio", 0);

                    // Dates travel as dd/MM/yyyy text, the same pattern MostrarFiltroServicios
                    // formats with; Locale.FRANCE fixes the locale used for that pattern.
                    SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

                    if (data.getStringExtra("FechaIni") != null)
                        _filtServ.FechaIni = formatDate.parse(data.getStringExtra("FechaIni"));

                    if (data.getStringExtra("FechaFin") != null)
                        _filtServ.FechaFin = formatDate.parse(data.getStringExtra("FechaFin"));

                    _filtServ.CodigoEmpleado = data.getIntExtra("CodigoEmpleado", 0);

                    if (data.getStringExtra("Serie") != null)
                        _filtServ.Serie = data.getStringExtra("Serie");

                    _filtServ.CodigoSitio = data.getIntExtra("CodigoSitio", 0);

                    _filtServ.SitiosRecorrido = data.getIntExtra("SitiosRecorrido", 0);

                    _filtServ.RecorridoServicio = data.getIntExtra("RecorridoServicio", 0);

                    _filtServ.Periodicidad = data.getIntExtra("Periodicidad", 0);

                    if (data.getStringExtra("CodigoSeguimiento") != null)
                        _filtServ.CodigoSeguimiento = data.getStringExtra("CodigoSeguimiento");

                    if (data.getStringExtra("Campo1") != null)
                        _filtServ.Campo1 = data.getStringExtra("Campo1");
                    if (data.getStringExtra("Campo2") != null)
                        _filtServ.Campo2 = data.getStringExtra("Campo2");
                    if (data.getStringExtra("Campo3") != null)
                        _filtServ.Campo3 = data.getStringExtra("Campo3");
                    if (data.getStringExtra("Campo4") != null)
                        _filtServ.Campo4 = data.getStringExtra("Campo4");
                    if (data.getStringExtra("Campo5") != null)
                        _filtServ.Campo5 = data.getStringExtra("Campo5");
                    if (data.getStringExtra("Campo6") != null)
                        _filtServ.Campo6 = data.getStringExtra("Campo6");
                    if (data.getStringExtra("Campo7") != null)
                        _filtServ.Campo7 = data.getStringExtra("Campo7");
                    if (data.getStringExtra("Campo8") != null)
                        _filtServ.Campo8 = data.getStringExtra("Campo8");
                    if (data.getStringExtra("Campo9") != null)
                        _filtServ.Campo9 = data.getStringExtra("Campo9");
                    if (data.getStringExtra("Campo10") != null)
                        _filtServ.Campo10 = data.getStringExtra("Campo10");

                    // Reloads only after every field is copied, so the query sees the whole new
                    // filter.
                    CargarGridServicios();
                }
            }
            else if (requestCode == rqCode_LEmpl) {
                if (resultCode == RESULT_OK && data != null) {
                    // The chosen row comes back as the "value" string extra; a non-numeric value
                    // is ignored and the previous choice is kept.
                    if (data.getStringExtra("value") != null) {
                        // Comprobar que Value sea un CODIGO NUMERICO !!
                        if (getApp().isNumeric(data.getStringExtra("value"))) {

                            // Text that parseInt cannot read throws NumberFormatException, which
                            // the outer catch logs, leaving _emplServ unchanged.
                            _emplServ = Integer.parseInt(data.getStringExtra("value"));

                            // Refreshes the employee button text from the new _emplServ.
                            ComprobarEmpleado();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.onActivityResult.", ex);
        }
    }

    /**
     * Opens ActivityFiltroServicios preloaded with the current filter. Only criteria in use are
     * sent, under the same extra names and date pattern that onActivityResult reads back, so the
     * screen shows the active filter and can return it. The result arrives under rqCode_FiltServ.
     */
    public void MostrarFiltroServicios() {
        try {
            Intent intent_filt = new Intent(this, ActivityFiltroServicios.class);

            if (_filtServ != null) {
                if (!_filtServ.CodigoAmbito.equals(""))
                    intent_filt.putExtra("CodigoAmbito", _filtServ.CodigoAmbito);

                if (!_filtServ.CodigoZona.equals(""))
                    intent_filt.putExtra("CodigoZona", _filtServ.CodigoZona);

                if (!_filtServ.CodigoArea.equals(""))
                    intent_filt.putExtra("CodigoArea", _filtServ.CodigoArea);

                if (!_filtServ.GrupoServicios.equals(""))
                    intent_filt.putExtra("GrupoServicios", _filtServ.GrupoServicios);

                if (!_filtServ.TipoSitio.equals(""))
                    intent_filt.putExtra("TipoSitio", _filtServ.TipoSitio);

                if (_filtServ.TipoServicio > 0)
                    intent_filt.putExtra("TipoServicio", _filtServ.TipoServicio);

                SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

                // The FechaVacia date marks an unset date, so it is not sent.
                if (!_filtServ.FechaIni.equals(new FechaVacia().getDate()))
                    intent_filt.putExtra("FechaIni", formatDate.format(_filtServ.FechaIni));

                if (!_filtServ.FechaFin.equals(new FechaVacia().getDate()))
                    intent_filt.putExtra("FechaFin", formatDate.format(_filtServ.FechaFin));

                if (_filtServ.CodigoEmpleado > 0)
                    intent_filt.putExtra("CodigoEmpleado", _filtServ.CodigoEmpleado);

                if (!_filtServ.Serie.equals(""))
                    intent_filt.putExtra("Serie", _filtServ.Serie);

                if (_filtServ.CodigoSitio > 0)
                    intent_filt.putExtra("CodigoSitio", _filtServ.CodigoSitio);

                if (_filtServ.SitiosRecorrido > 0)
                    intent_filt.putExtra("SitiosRecorrido", _filtServ.SitiosRecorrido);

                if (_filtServ.RecorridoServicio > 0)
                    intent_filt.putExtra("RecorridoServicio", _filtServ.RecorridoServicio);

                if (_filtServ.Periodicidad > 0)
                    intent_filt.putExtra("Periodicidad", _filtServ.Periodicidad);

                if (!_filtServ.CodigoSeguimiento.equals(""))
                    intent_filt.putExtra("CodigoSeguimiento", _filtServ.CodigoSeguimiento);

                if (!_filtServ.Campo1.equals(""))
                    intent_filt.putExtra("Campo1", _filtServ.Campo1);
                if (!_filtServ.Campo2.equals(""))
                    intent_filt.putExtra("Campo2", _filtServ.Campo2);
                if (!_filtServ.Campo3.equals(""))
                    intent_filt.putExtra("Campo3", _filtServ.Campo3);
                if (!_filtServ.Campo4.equals(""))
                    intent_filt.putExtra("Campo4", _filtServ.Campo4);
                if (!_filtServ.Campo5.equals(""))
                    intent_filt.putExtra("Campo5", _filtServ.Campo5);
                if (!_filtServ.Campo6.equals(""))
                    intent_filt.putExtra("Campo6", _filtServ.Campo6);
                if (!_filtServ.Campo7.equals(""))
                    intent_filt.putExtra("Campo7", _filtServ.Campo7);
                if (!_filtServ.Campo8.equals(""))
                    intent_filt.putExtra("Campo8", _filtServ.Campo8);
                if (!_filtServ.Campo9.equals(""))
                    intent_filt.putExtra("Campo9", _filtServ.Campo9);
                if (!_filtServ.Campo10.equals(""))
                    intent_filt.putExtra("Campo10", _filtServ.Campo10);

            }

            // Started even when _filtServ is null, in which case the screen gets no extras.
            startActivityForResult(intent_filt, rqCode_FiltServ);
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.MostrarFiltroServicios.", ex);
        }
    }

    /**
     * Framework dialog factory for the same two ids: the pickers start from _horaServ when it is
     * set and from the current time otherwise, as in MostrarDialogo, and any other id returns
     * null. Both paths use the shared listeners, so either one updates the same fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar _calendar = Calendar.getInstance();
        switch (id) {
            case DATE_DIALOG_ID:
                if (_horaServ.equals(new FechaVacia().getDate()))
                    _calendar.setTime(new Date());
                else
                    _calendar.setTime(_horaServ);
                int year = _calendar.get(Calendar.YEAR);
                int month = _calendar.get(Calendar.MONTH);
                int day = _calendar.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(this, mDateSetListener, year, month, day);
            case HFIN_DIALOG_ID:
                if (_horaServ.equals(new FechaVacia().getDate()))
                    _calendar.setTime(new Date());
                else
                    _calendar.setTime(_horaServ);

                return new TimePickerDialog(this, mHFinListener, _calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE), true);
        }

        return null;
    }


    /**
     * Builds and shows a new picker on every call rather than reusing one. The initial value comes
     * from _horaServ when chosen, otherwise the current time; the time picker uses 24-hour mode
     * (last argument true). Unknown ids do nothing.
     */
    private void MostrarDialogo(int id) {
        try {
            final Calendar _calendar = Calendar.getInstance();
            switch (id) {
                case DATE_DIALOG_ID: {

                    if (_horaServ.equals(new FechaVacia().getDate()))
                        _calendar.setTime(new Date());
                    else
                        _calendar.setTime(_horaServ);

                    int year = _calendar.get(Calendar.YEAR);
                    int month = _calendar.get(Calendar.MONTH);
                    int day = _calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dlg = new DatePickerDialog(this, mDateSetListener, year, month, day);
                    dlg.show();
                    break;
                }
                case HFIN_DIALOG_ID:
                    if (_horaServ.equals(new FechaVacia().getDate()))
                        _calendar.setTime(new Date());
                    else
                        _calendar.setTime(_horaServ);

                    TimePickerDialog dlg = new TimePickerDialog(this, mHFinListener, _calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE), true);
                    dlg.show();
                    break;
            }
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinServicios.MostrarDialogo.", e);
        }
    }

    /**
     * Shows _fechaServ on the date button as dd/MM/yyyy, or the placeholder text "Fecha" while it
     * equals the FechaVacia date.
     */
    private void MostrarFecha() {
        try {
            Button btFecha = (Button) findViewById(R.id.btFecha);
            if (btFecha == null)
                return;

            if (_fechaServ.equals(new FechaVacia().getDate()))
                btFecha.setText("Fecha");
            else {
                SimpleDateFormat fmtDate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                btFecha.setText(fmtDate.format(_fechaServ));
            }
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.MostrarFecha.", ex);
        }
    }

    /**
     * Shows the end time as HH:mm in 24-hour form, or "Hora" while _horaServ is unset.
     */
    private void MostrarHFin() {
        try {
            Button btHora = (Button) findViewById(R.id.btHora);
            if (btHora == null)
                return;

            if (_horaServ.equals(new FechaVacia().getDate()))
                btHora.setText("Hora");
            else {
                SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                btHora.setText(fmtTime.format(_horaServ));
            }
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.MostrarHFin.", ex);
        }
    }

    /**
     * Assembles the grid query as SQL text: the cached column list, joins from
     * Servicios_Pendientes (alias TR) to lookup tables, then WHERE clauses from the route, the
     * employee configuration, the schedule and the user filter, ending with an ORDER BY.
     * Conditions are appended as " AND ...", so the base clause TR.Numero > 0 has to stay first.
     * On an exception the error is logged and the text built so far is returned.
     */
    private String sqlListaServicios() {
        String sql = "";
        try {
            // DISTINCT collapses identical rows, which joins such as the OR join to
            // Traspasos_Pendientes or the Sitios_Ambitos join can produce when several rows match
            // one service. The column list may name any alias joined below, so each alias it uses
            // must stay joined here.
            sql = " SELECT DISTINCT " + LCampos_ServiciosFinalizar() + " ";

            sql += " FROM Servicios_Pendientes AS TR " +
                    " LEFT JOIN Sitios AS ST    ON TR.CodigoSitio = ST.CodigoInterno " +
                    " LEFT JOIN Vehiculos AS VH    ON TR.CodigoVehiculo = VH.CodigoInterno " +
                    " LEFT JOIN TiposServicios AS TS    ON TR.TipoServicio = TS.CodigoInterno " +
                    " LEFT JOIN TiposServicios_Estados AS TSE " +
                    "\tON TSE.CodigoTipoServicio = TR.TipoServicio AND TSE.CodigoEstado = TR.CodigoEstado " +
                    " LEFT JOIN Cuestionarios AS CU    ON TR.CodigoCuestionario = CU.CodigoInterno " +
                    " LEFT JOIN Periodicidades AS PE    ON TR.Periodicidad = PE.CodigoInterno ";

            sql += " LEFT JOIN Incidencias AS IC   ON TR.Incd_Serie = IC.Serie AND TR.Incd_Numero = IC.Numero ";

            sql += " LEFT JOIN Contenedores AS CTD   ON TR.CodigoContenedor = CTD.CodigoInterno ";

            sql += " LEFT JOIN Clientes AS CLI   ON TR.CodCliente = CLI.CodigoInterno ";

            sql += " LEFT JOIN Empleados AS EP   ON TR.CodigoEmpleado = EP.CodigoInterno ";

            sql += " LEFT JOIN Zonas AS ZN   ON TR.CodigoZona = ZN.Codigo ";

            sql += " LEFT JOIN Areas AS AR   ON TR.Area = AR.Codigo ";

            // With Term_SoloServPendTraspasos on, the INNER JOIN keeps only services that match a
            // Traspasos_Pendientes row on either of its two key triples; otherwise the LEFT JOIN
            // keeps every service and fills TRP where a match exists. The TRD join below depends
            // on TRP in both cases.
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SoloServPendTraspasos))
                sql += " INNER JOIN Traspasos_Pendientes AS TRP " +
                        " ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) " +
                        " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";
            else
                sql += " LEFT JOIN Traspasos_Pendientes AS TRP " +
                        " ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) " +
                        " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";

            sql += " LEFT JOIN Sitios AS TRD " +
                    " ON TRP.CodigoDestino = TRD.CodigoInterno ";

            sql += " LEFT JOIN TiposSitios AS TST " +
                    " ON ST.CodigoTipo = TST.Codigo ";

            sql += " LEFT JOIN Municipios AS MP ON ST.CodigoMunicipio = MP.CodigoInterno ";
            // GET is joined under the same DBVersion() >= 4.4 test that LCampos_ServiciosFinalizar
            // uses before reading GET.Estado; the two tests must change together or the query
            // names an alias that is not joined.
            if (_app.DBVersion() >= 4.4)
                sql += " LEFT JOIN GruposEstados_Estados AS GET ON TR.GrupoEstados = GET.CodigoGrupo AND TR.CodigoEstado = GET.CodigoEstado ";


            // STA is joined only when the ambito filter is set, the same condition under which the
            // WHERE part below reads STA.CodigoAmbito.
            if (_filtServ != null && !_filtServ.CodigoAmbito.equals(""))
                sql += " LEFT JOIN Sitios_Ambitos AS STA  ON ST.CodigoInterno = STA.CodigoSitio ";

            sql += " LEFT JOIN TiposServicios_Asociaciones AS TSA ON TR.CodigoAsociacion = TSA.CodigoInterno ";


            // Base condition that every later " AND" clause extends.
            sql += " WHERE TR.Numero > 0 ";

            //--------------------------------------------------
            // Filtros por RECORRIDO.
            //--------------------------------------------------
            if (getApp().dbFunc().Get_FiltroRecorrido() > 0) {
                // A positive route filter applies either to the service's assigned route, when
                // Term_FiltSvcPend_RecorridoAsignado is on, or to the route's sites, together with
                // the service types of the route header when it has any.
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado))
                    sql += " AND TR.CodigoRecorrido = " + String.valueOf(getApp().dbFunc().Get_FiltroRecorrido());
                else {
                    sql += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " +
                            String.valueOf(getApp().dbFunc().Get_FiltroRecorrido()) + " ) ";

                    // Al seleccionar un Recorrido también se filtran
                    // los Tipos de Servicio definidos en la cabecera del mismo.
                    String tss = getApp().dbFunc().GetTiposServiciosRecorrido( getApp().dbFunc().Get_FiltroRecorrido() );
                    if (!tss.equals( ""))
                        sql += " AND TR.TipoServicio IN ( " + tss + " ) ";
                }
            }


            //--------------------------------------------------
            // Filtros por configuración Empleado.
            //--------------------------------------------------
            if (!getApp().dbFunc().cEmp_flt_Recorridos().equals("")) {
                // Employee route list: the assigned-route parameter is checked first, then the
                // site-based one; if neither parameter is on, the list is not applied.
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado))
                    sql += " AND TR.CodigoRecorrido IN ( " + getApp().dbFunc().cEmp_flt_Recorridos() + " ) ";
                else if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido))
                    sql += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido IN ( " + getApp().dbFunc().cEmp_flt_Recorridos() + " ) ) ";
            }

            // The list is inserted as given inside IN ( ... ), so it must already be
            // comma-separated SQL values.
            if (!getApp().dbFunc().cEmp_flt_TiposServicios().equals(""))
                sql += " AND TR.TipoServicio IN ( " + getApp().dbFunc().cEmp_flt_TiposServicios() + " ) ";

            // Area and zone lists are split on "," and FiltroSql_StringArray builds the text
            // appended here; the zone call also names ST.CodigoZona.
            if (!getApp().dbFunc().cEmp_flt_Areas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "TR", "Area");

            if (!getApp().dbFunc().cEmp_flt_Zonas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "TR", "CodigoZona", false, "ST", "CodigoZona");


            // The schedule filter text comes whole from SqlFiltroHorarioEmpleado when
            // Term_FiltServPendHorEmpleado is on.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltServPendHorEmpleado))
                sql += getApp().dbFunc().SqlFiltroHorarioEmpleado();


            //--------------------------------------------------
            // Filtros definidos por USUARIO
            //--------------------------------------------------
            if (_filtServ != null) {
                // Code criteria match by prefix, as LIKE 'value%' with single quotes doubled the
                // way SQL string literals write them, so zone "N1" also matches "N10".
                if (!_filtServ.CodigoZona.equals(""))
                    sql += " AND ST.CodigoZona LIKE '" + _filtServ.CodigoZona.replace("'", "''") + "%' ";
                if (!_filtServ.CodigoArea.equals(""))
                    sql += " AND TR.Area LIKE '" + _filtServ.CodigoArea.replace("'", "''") + "%' ";

                if (_filtServ.TipoServicio > 0)
                    sql += " AND TR.TipoServicio = " + String.valueOf(_filtServ.TipoServicio) + " ";

                if (!_filtServ.TipoSitio.equals(""))
                    sql += " AND ST.CodigoTipo LIKE '" + _filtServ.TipoSitio.replace("'", "''") + "%' ";

                if (!_filtServ.GrupoServicios.equals(""))
                    sql += " AND TR.TipoServicio IN " +
                            "   ( SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo LIKE '" + _filtServ.GrupoServicios.replace("'", "''") + "%' ) ";

                // Ambito matches either the site's own ambito or any of its Sitios_Ambitos rows,
                // grouped in parentheses so the OR stays inside the AND chain.
                if (!_filtServ.CodigoAmbito.equals("")) {
                    sql += " AND ( ST.CodigoAmbito LIKE '" + _filtServ.CodigoAmbito.replace("'", "''") + "%' ";
                    sql += "  OR  STA.CodigoAmbito LIKE '" + _filtServ.CodigoAmbito.replace("'", "''") + "%' ) ";
                }

                // Dates are written as 'yyyy-MM-dd 00:00:00' text and compared with TR.Fecha; both
                // bounds use midnight of the chosen day.
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

                if (!_filtServ.FechaIni.equals(new FechaVacia().getDate()))
                    sql += " AND TR.Fecha >= '" + formatDate.format(_filtServ.FechaIni) + " 00:00:00' ";

                if (!_filtServ.FechaFin.equals(new FechaVacia().getDate()))
                    sql += " AND TR.Fecha <= '" + formatDate.format(_filtServ.FechaFin) + " 00:00:00' ";

                if (_filtServ.CodigoEmpleado > 0)
                    sql += " AND TR.CodigoEmpleado = " + String.valueOf(_filtServ.CodigoEmpleado) + " ";

                if (!_filtServ.Serie.equals(""))
                    sql += " AND TR.Serie = '" + _filtServ.Serie.replace("'", "''") + "' ";

                if (_filtServ.CodigoSitio > 0)
                    sql += " AND TR.CodigoSitio = " + String.valueOf(_filtServ.CodigoSitio) + " ";

                // Route sites: only RecorridosLin rows with TipoPunto = 0 count, and services
                // whose CodigoSitio is not above zero are excluded.
                if(_filtServ.SitiosRecorrido > 0) {
                    sql += " AND TR.CodigoSitio > 0 ";
                    sql += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido = " +  String.valueOf(_filtServ.SitiosRecorrido) + " ) ";
                }

                if (_filtServ.RecorridoServicio > 0)
                    sql += " AND TR.CodigoRecorrido = " + String.valueOf(_filtServ.RecorridoServicio) + " ";

                if (_filtServ.Periodicidad > 0)
                    sql += " AND TR.Periodicidad = " + String.valueOf(_filtServ.Periodicidad) + " ";

                if (!_filtServ.CodigoSeguimiento.equals(""))
                    sql += " AND TR.CodigoSeguimiento = '" + _filtServ.CodigoSeguimiento.replace("'", "''") + "' ";

                // Filtrar por Campos 1-10 visibles
                ArrayList<String> pCampos = _app.dbFunc().OtrosDatosVisibles();
                // A Campo criterion applies only when OtrosDatosVisibles lists that field in lower
                // case, "campo1" to "campo10"; the value of a hidden field stays in _filtServ but
                // is ignored here.
                if (pCampos.contains("campo1") && !_filtServ.Campo1.equals(""))
                    sql += " AND TR.Campo1 = '" + _filtServ.Campo1.replace("'", "''")  + "' ";
                if (pCampos.contains("campo2") && !_filtServ.Campo2.equals(""))
                    sql += " AND TR.Campo2 = '" + _filtServ.Campo2.replace("'", "''")  + "' ";
                if (pCampos.contains("campo3") && !_filtServ.Campo3.equals(""))
                    sql += " AND TR.Campo3 = '" + _filtServ.Campo3.replace("'", "''")  + "' ";
                if (pCampos.contains("campo4") && !_filtServ.Campo4.equals(""))
                    sql += " AND TR.Campo4 = '" + _filtServ.Campo4.replace("'", "''")  + "' ";
                if (pCampos.contains("campo5") && !_filtServ.Campo5.equals(""))
                    sql += " AND TR.Campo5 = '" + _filtServ.Campo5.replace("'", "''")  + "' ";
                if (pCampos.contains("campo6") && !_filtServ.Campo6.equals(""))
                    sql += " AND TR.Campo6 = '" + _filtServ.Campo6.replace("'", "''")  + "' ";
                if (pCampos.contains("campo7") && !_filtServ.Campo7.equals(""))
                    sql += " AND TR.Campo7 = '" + _filtServ.Campo7.replace("'", "''")  + "' ";
                if (pCampos.contains("campo8") && !_filtServ.Campo8.equals(""))
                    sql += " AND TR.Campo8 = '" + _filtServ.Campo8.replace("'", "''")  + "' ";
                if (pCampos.contains("campo9") && !_filtServ.Campo9.equals(""))
                    sql += " AND TR.Campo9 = '" + _filtServ.Campo9.replace("'", "''")  + "' ";
                if (pCampos.contains("campo10") && !_filtServ.Campo10.equals(""))
                    sql += " AND TR.Campo10 = '" + _filtServ.Campo10.replace("'", "''")  + "' ";

            }

            // Sorted by TR.Fecha ascending, then by TR.HoraIni descending within the same Fecha.
            sql += " ORDER BY TR.Fecha, TR.HoraIni DESC ";
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.sqlListaServicios.", ex);
        }

        return sql;
    }

    /**
     * Turns each ticked row into a saved task and removes its pending record, then reloads the
     * grid. Rows are handled one at a time, so an exception stops the loop with earlier rows
     * already saved and removed; the error is logged and the reload is skipped.
     */
    private void FinalizarServicios() {
        try {
            if (_adptServ == null)
                return;

            String[][] Servicios = _adptServ.getData();

            if (Servicios == null)
                return;

            // Row 0 is skipped by the loop below, so with one row or fewer there is nothing to
            // finish.
            if (Servicios.length <= 1)
                return;

            int i;
            for (i = 1; i < Servicios.length; i++) {

                // Column 0 holds "X" for ticked rows and column 1 the first SQL column, which both
                // field layouts make the slash-joined Serie/Numero/NumeroServicio id. Example:
                // "A/12/3" gives Serie "A", Numero 12 and NumeroServicio 3.
                if (Servicios[i][0] != null && Servicios[i][0].equals("X")) {
                    String[] servs = Servicios[i][1].split("/");

                    String Serie = servs[0];
                    int Numero = Integer.parseInt(servs[1]);
                    int NumeroServicio = Integer.parseInt(servs[2]);

                    // Loads the pending service as a task; a null result or a NumeroServicio not
                    // above zero skips the row without error.
                    ObjTarea item = getApp().dtTareas().getRegistroServicioPendiente(Serie, Numero, NumeroServicio, true);

                    // Employee precedence: the one picked in the list, then the terminal's
                    // employee, otherwise the stored idEmpleado stays.
                    if (item != null && item.NumeroServicio > 0) {

                        if (_emplServ > 0)      //Asignar el empleado seleccionado en el formulario.
                            item.idEmpleado = _emplServ;
                        else if (_Term_CodEmpleado > 0)
                            item.idEmpleado = _Term_CodEmpleado;

                        // Obtener diferencia HFin-HIni en minutos para mantener duración del 'Servicio Pendiente'.
                        long timeDiff = (item.HFin.getTime() - item.HIni.getTime()) / 1000 / 60;

                        // Manual mode: a chosen date replaces Fecha, a chosen time replaces HFin,
                        // and unless Term_MantenerHoraIniServPend keeps the start, HIni moves back
                        // by the original length. Example: HIni 10:00 and HFin 10:45 give 45
                        // minutes; a new HFin of 12:30 sets HIni to 11:45. The length is cut to
                        // whole minutes, so 45 min 30 s becomes 45.
                        if (!_tiempo_real) {

                            if (!_fechaServ.equals(new FechaVacia().getDate()))
                                item.Fecha = _fechaServ;

                            // HFin takes the whole _horaServ instant, whose day was copied from
                            // the date chosen before the time; item.Fecha is set separately from
                            // _fechaServ.
                            if (!_horaServ.equals(new FechaVacia().getDate())) {
                                item.HFin = _horaServ;

                                if(!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerHoraIniServPend)) {
                                    // Ajustar HIni
                                    long fechaNueva = item.HFin.getTime() - (timeDiff * 60000);
                                    item.HIni = new Date(fechaNueva);
                                }
                            }
                        }
                        else {
                            // Real-time mode: with the start kept, only HFin becomes now;
                            // otherwise Fecha and HFin become now and HIni moves back by the same
                            // whole-minute length as in manual mode.
                            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerHoraIniServPend)) {
                                item.HFin = new Date();
                            } else {
                                item.Fecha = new Date();

                                item.HFin = new Date();

                                // Ajustar HIni
                                long fechaNueva = item.HFin.getTime() - (timeDiff * 60000);
                                item.HIni = new Date(fechaNueva);
                            }
                        }

                        // States 3 and above are reset to 1 before saving; states below 3 are
                        // kept.
                        if (item.Estado() == 3 || item.Estado() > 3)
                            item.set_Estado(1);

                        // The pending record is deleted only after the task saves, and the count
                        // broadcast is sent only after the delete succeeds; a failed save leaves
                        // the pending service in the list.
                        if (getApp().dtTareas().GuardarTarea(item)) {

                            if (getApp().dtTareas().BorrarServicioPendiente(Serie, Numero, NumeroServicio)) {
                                // Actualizar dato TextView 'Cuenta Servicios Pendientes'.
                                Intent cuentaSvc = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
                                // The "pendientes" extra carries the count after this delete,
                                // recomputed for each finished row.
                                cuentaSvc.putExtra("pendientes", getApp().dbFunc().CuentaServiciosPendientes());
                                getApp().sendBroadcast(cuentaSvc);
                            }
                        }
                    }
                }
            }

            // Recargar la lista
            CargarGridServicios();
        }
        catch (Exception ex){
            getApp().Log().LogError("Error ActivityFinServicios.FinalizarServicios.", ex);
        }
    }

    /**
     * Asks before finishing; with no adapter or an empty grid no dialog is shown. It does not
     * check whether any row is ticked, so confirming with none ticked only reloads the grid.
     */
    private void ConfirmarFinServicios() {

        try {
            if (_adptServ == null)
                return;

            if (_adptServ.getRowCount() <= 0)
                return;

            // On Android 9 and later CustAlertDialog is used, where only the accept listener runs
            // FinalizarServicios; older versions use a stock AlertDialog with resultFinServicios
            // on both buttons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog d = new CustAlertDialog(this);

                d.SetMensaje("¿Desea Finalizar los Servicios?");
                d.setCancelable(true);

                d.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FinalizarServicios();
                    }
                });

                d.show();
            }
            else
                new AlertDialog.Builder(this).setMessage("¿Desea Finalizar los Servicios?")
                        .setPositiveButton("Yes",
                                resultFinServicios)
                        .setNegativeButton("No", resultFinServicios)
                        .show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.FinalizarServicios.", ex);
        }
    }

    /**
     * Shared by both buttons of the stock dialog: only BUTTON_POSITIVE finishes the services, and
     * BUTTON_NEGATIVE just lets the dialog close.
     */
    DialogInterface.OnClickListener resultFinServicios = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    FinalizarServicios();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };


    /**
     * Opens ActivityLTabla over an employee query built here, limited by the area, zone and group
     * lists of the employee configuration and sorted by EP.Codigo. valuefield 0 names the
     * CodigoInterno column as the value handed back, which onActivityResult parses into _emplServ.
     */
    public void MostrarLEmpleados() {
        try {
            String sql = "";

            // With Term_Ocultar_CodEmpleado on, Codigo is replaced by an empty string under the
            // same name, so the column count and names stay the same.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado))
                sql = " SELECT EP.CodigoInterno, EP.Codigo, ";
            else
                sql = " SELECT EP.CodigoInterno, '' AS Codigo, ";

            // Nombre and Apellidos are joined with a space by the || operator, and only employees
            // with CodigoInterno above zero are listed.
            sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado,  EP.CodigoGrupo, EP.CodigoZona  FROM Empleados AS EP  WHERE EP.CodigoInterno > 0 ";

            if (!getApp().dbFunc().cEmp_flt_Areas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "EP", "CodigoArea");

            if (!getApp().dbFunc().cEmp_flt_Zonas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "EP", "CodigoZona");

            if (!getApp().dbFunc().cEmp_flt_GruposEmpleados().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","), "EP", "CodigoGrupo");


            sql += " ORDER BY EP.Codigo ";

            Intent lst = new Intent(this, ActivityLTabla.class);

            lst.putExtra("sql", sql);
            lst.putExtra("titulo", getResources().getString(R.string.lb_empleado));
            lst.putExtra("valuefield", 0);  // Indice Columna donde se encuentra el Valor registro a devolver.

            lst.putExtra("cols_width", "0;0.6;1.6");       // Especificar el tamaño (%) de las Columnas, si se quiere OCULTAR una columna especificar valor 0.

            startActivityForResult(lst, rqCode_LEmpl);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.MostrarLEmpleados.", ex);
        }
    }

    /**
     * Resets the employee button to its label, then shows texto_Empleado for _emplServ when one is
     * chosen, else for _Term_CodEmpleado; with neither, the label stays.
     */
    private void ComprobarEmpleado() {
        try {
            Button btEmpl = (Button) findViewById(R.id.btEmpleado);
            if (btEmpl == null)
                return;

            btEmpl.setText( getResources().getString(R.string.lb_empleado) );

            if (_emplServ > 0)
                btEmpl.setText( getApp().dbFunc().texto_Empleado(_emplServ) );
            else if (_Term_CodEmpleado > 0)
                btEmpl.setText( getApp().dbFunc().texto_Empleado(_Term_CodEmpleado) );
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFinServicios.ComprobarEmpleado.", ex);
        }
    }

    /**
     * Returns the SELECT column list, built once and cached in _lCampServFin. By default it is a
     * fixed set of columns plus one TR column for each name in Term_Servc_OtrosDatos; when
     * Term_LFinSvc_Campos holds a ";"-separated list, that default is discarded and the list is
     * rebuilt from three leading hidden columns plus one expression for each recognised name.
     */
    private String LCampos_ServiciosFinalizar() {
        // A non-empty cache is returned directly, so the parameters below are read only on the
        // first call.
        if (!_lCampServFin.equals(""))
            return _lCampServFin;


        String campos = "";

        campos = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio, " +
                " strftime( '%d/%m', TR.Fecha ) AS Fecha, " +
                " strftime( '%H:%M', TR.HoraIni ) AS [H.Ini], " +
                " ST.Codigo AS CodigoSitio, ST.Descripcion AS Sitio, " +
                " TS.Descripcion AS TiposServicio, TR.Area, TR.CodigoZona, " +
                " TR.CodigoEstado, TSE.Estado, " +
                " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin], " +
                " TR.CodigoSitio AS CodIntSitio, ";

        // This last default column repeats the id with "-" separators under the name Servicio.
        campos += " ( TR.Serie || '-' || TR.Numero || '-' || TR.NumeroServicio ) AS Servicio ";

        // Each extra name, split on ";" or ",", becomes TR.<name> under a caption read from the
        // parameter "Servicios_" plus the name in lower case with every "c" turned into "C".
        // Example: "Campo1" gives the caption key "Servicios_Campo1".
        String OtrosDatos = _app.dbFunc().ValorParametro( SqlKeys.Term_Servc_OtrosDatos );
        if (OtrosDatos != null && !OtrosDatos.equals("")) {
            OtrosDatos = OtrosDatos.replace(";",",");
            String[] PDatos = OtrosDatos.split(",");
            for (String a: PDatos) {
                campos += " , " + "TR." + a + " as [" + _app.dbFunc().ValorParametro("Servicios_" + a.toLowerCase().replace("c","C") ) + "]";
            }
        }


        // Cargar columnas a mostrar en lista de Servicios por Configuración.
        String lCampLista = _app.dbFunc().ValorParametro(SqlKeys.Term_LFinSvc_Campos).trim();
        // Same ";"-after-the-first-character test as the width list, so a single name without ";"
        // keeps the default layout. The rebuilt list opens with IdOculto, CodIntSitio and
        // CodIntTipoServicio, matching the three zero widths CargarGridServicios prepends to a
        // configured width list.
        if (!lCampLista.equals("") && lCampLista.indexOf(";") > 0) {
            String[] pLista = lCampLista.split(";");
            campos = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdOculto, " +
                     " TR.CodigoSitio AS CodIntSitio, TR.TipoServicio AS CodIntTipoServicio ";

            String campo = "";
            for (String p: pLista) {
                // campo is reset for each name, so an unrecognised name adds nothing.
                campo = "";
                // Each recognised name maps to one SQL expression, mostly aliased to that name;
                // CodigoActivo and DescripcionActivo take the first non-empty value among site,
                // vehicle and container, Estado reads GET when DBVersion() is at least 4.4 and
                // TR.GrupoEstados is positive, and Cliente and NombreCliente give the same column.
                if (p.equals("IdServicio"))
                    campo = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio ";
                else if (p.equals("Fecha"))
                    campo = " strftime( '%d/%m', TR.Fecha ) AS Fecha ";
                else if (p.equals("HoraIni"))
                    campo = " strftime( '%H:%M', TR.HoraIni ) AS [H.Ini] ";
                else if (p.equals("HoraFin"))
                    campo = " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin] ";
                else if (p.equals("CodigoSitio"))
                    campo = " ST.Codigo AS CodigoSitio ";
                else if (p.equals("Sitio"))
                    campo = " ST.Descripcion AS Sitio ";
                else if (p.equals("CodigoActivo"))
                    campo = " CASE " +
                            " WHEN ST.Codigo <> '' THEN ST.Codigo " +
                            " WHEN VH.Matricula <> '' THEN VH.Matricula " +
                            " WHEN CTD.Codigo <> '' THEN CTD.Codigo " +
                            " ELSE '' END AS CodigoActivo ";
                else if (p.equals("DescripcionActivo"))
                    campo = " CASE " +
                            " WHEN ST.Descripcion <> '' THEN ST.Descripcion " +
                            " WHEN VH.Descripcion <> '' THEN VH.Descripcion " +
                            " WHEN CTD.Descripcion <> '' THEN CTD.Descripcion " +
                            " ELSE '' END AS DescripcionActivo ";
                else if (p.equals("CodigoContenedor"))
                    campo = " CTD.Codigo AS CodigoContenedor ";
                else if (p.equals("Contenedor"))
                    campo = " CTD.Descripcion AS Contenedor ";
                else if (p.equals("TiposServicio"))
                    campo = " TS.Descripcion AS TiposServicio ";
                else if (p.equals("Area"))
                    campo = " TR.Area ";
                else if (p.equals("DescripcionArea"))
                    campo = " AR.Descripcion AS DescripcionArea ";
                else if (p.equals("Observaciones"))
                    campo = " TR.Observaciones ";
                else if (p.equals("Observaciones_Incidencia"))
                    campo = " IC.Observaciones AS Observaciones_Incidencia ";
                else if (p.equals("Observ_ServcIncid"))    //La primera Observaciones es la del Servicio y luego la Observación de la Incidencia.
                    campo = " ( TR.Observaciones || ' ' || IC.Observaciones ) AS Observ_ServcIncid ";
                else if (p.equals("Observ_IncidServc"))    //La primera Observaciones es la de la Incidencia y luego la Observación del Servicio.
                    campo = " ( IC.Observaciones || ' ' || TR.Observaciones ) AS Observ_IncidServc ";
                else if (p.equals("CodigoZona"))
                    campo = " TR.CodigoZona ";
                else if (p.equals("CodigoEstado"))
                    campo = " TR.CodigoEstado ";
                else if (p.equals("Estado"))
                    if(_app.DBVersion() >= 4.4)
                        campo = " CASE WHEN TR.GrupoEstados > 0 THEN GET.Estado ELSE TSE.Estado END AS Estado ";
                    else
                        campo = " TSE.Estado ";
                else if (p.equals("DescripcionZona"))
                    campo = " ZN.Descripcion AS DescripcionZona ";
                else if (p.equals("CodIntSitio"))
                    campo = " TR.CodigoSitio AS CodIntSitio ";
                else if (p.equals("Cuestionario"))
                    campo = " CU.Descripcion AS Cuestionario ";
                else if (p.equals("Periodicidad"))
                    campo = " PE.Descripcion AS Periodicidad ";
                else if (p.equals("Direccion"))
                    campo = " ST.Direccion1 AS Direccion ";
                else if (p.equals("Poblacion"))
                    campo = " ST.Poblacion ";
                else if (p.equals("Municipio"))
                    campo = " MP.Municipio ";
                else if (p.equals("Matricula"))
                    campo = " VH.Matricula ";
                else if (p.equals("Vehiculo"))
                    campo = " VH.Descripcion AS Vehiculo ";
                else if (p.equals("Cliente") || p.equals("NombreCliente"))
                    campo = " CLI.NombreCliente AS Cliente ";
                else if (p.equals("IdIncidencia"))
                    campo = " ( TR.Incd_Serie || '/' || TR.Incd_Numero ) AS IdIncidencia ";
                else if (p.equals("Empleado"))
                    campo = " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado ";
                else if (p.equals("CodigoSeguimiento")) {
                        // The column caption comes from Nombre_CodigoSeguimiento when that
                        // parameter is not empty, otherwise the plain column name is used.
                        String cSeg = _app.dbFunc().ValorParametro( SqlKeys.Nombre_CodigoSeguimiento );
                        if (cSeg.equals("")) campo = " TR.CodigoSeguimiento ";
                        else campo = " TR.CodigoSeguimiento AS [" + cSeg + "] ";
                } else if (p.equals("DestinoTraspaso"))
                    campo = " TRD.Descripcion AS DestinoTraspaso ";
                else if (p.equals("CodigoTipoSitio"))
                    campo = " ST.CodigoTipo AS CodigoTipoSitio ";
                else if (p.equals("TipoSitio"))
                    campo = " TST.Descripcion AS TipoSitio ";
                else if (p.equals("ReferenciaCatastral"))
                    campo = " ST.ReferenciaCatastral ";
                else if (p.equals("CodigoOpcional1")) {
                    // Optional site codes use a caption from the matching lb_cod_opcional
                    // parameter when it is set, otherwise the plain column name.
                    campo = " ST.CodigoOpcional1 ";
                    String mco = _app.dbFunc().ValorParametro( "lb_cod_opcional1" );
                    if (!mco.equals("")) campo = " ST.CodigoOpcional1 " + " AS [" + mco + "] ";
                } else if (p.equals("CodigoOpcional2")) {
                    campo = " ST.CodigoOpcional2 ";
                    String mco = _app.dbFunc().ValorParametro( "lb_cod_opcional2" );
                    if (!mco.equals("")) campo = " ST.CodigoOpcional2 " + " AS [" + mco + "] ";
                } else if (p.equals("CodigoOpcional3")) {
                    campo = " ST.CodigoOpcional3 ";
                    String mco = _app.dbFunc().ValorParametro( "lb_cod_opcional3" );
                    if (!mco.equals("")) campo = " ST.CodigoOpcional3 " + " AS [" + mco + "] ";
                } else if (p.equals("CodigoOpcional4")) {
                    campo = " ST.CodigoOpcional4 ";
                    String mco = _app.dbFunc().ValorParametro( "lb_cod_opcional4" );
                    if (!mco.equals("")) campo = " ST.CodigoOpcional4 " + " AS [" + mco + "] ";
                } else if (p.equals("CodigoOpcional5")) {
                    campo = " ST.CodigoOpcional5 ";
                    String mco = _app.dbFunc().ValorParametro( "lb_cod_opcional5" );
                    if (!mco.equals("")) campo = " ST.CodigoOpcional5 " + " AS [" + mco + "] ";
                } else if (p.startsWith("Campo") ) {
                    // A Campo name is shown only when it also appears in Term_Servc_OtrosDatos,
                    // under the same caption rule as the default layout; otherwise campo stays
                    // empty and nothing is added.
                    if (OtrosDatos != null && !OtrosDatos.equals("")) {
                        campo = "";
                            OtrosDatos = OtrosDatos.replace(";",",");
                            String[] PDatos = OtrosDatos.split(",");
                            for (String a: PDatos) {
                                // Names must match exactly, including case, to be taken from
                                // OtrosDatos.
                                if (p.equals(a)) {
                                    if(!campo.equals("")) campo += " , ";
                                    campo += " TR." + a + " as [" + _app.dbFunc().ValorParametro("Servicios_" + a.toLowerCase().replace("c","C") ) + "]";
                                }
                            }
                    }
                }
                else if (p.equals("Asociacion") || p.equals("DescripcionAsociacion"))
                    campo = " TSA.Descripcion AS Asociacion ";

                // Expressions are joined with ", " after the three leading columns, so the list
                // here is never empty.
                if (!campo.equals("")) {
                    if (!campos.equals("")) campos += ", ";
                    campos += campo;
                }
            }
        }

        // Stored for later calls; because the result is never empty, the parameters above are read
        // only once per activity.
        _lCampServFin = campos;

        return campos;
    }

}
