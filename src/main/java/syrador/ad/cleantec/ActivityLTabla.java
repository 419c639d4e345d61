package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;

/**
 * Generic table list: runs the "sql" extra on the local database and shows its rows (titles from
 * the query's column names, widths from "cols_width"), with a filter box. Tapping a row returns
 * the row's "valuefield" column as "value" (and "valuefield2" as "value2") with RESULT_OK; back
 * returns RESULT_CANCELED. Started without a result wanted (startActivity), a tap only marks the row.
 * Optional extras:
 * - "sql_borrar": statements separated by "<;>", with [value] standing for the chosen row's value;
 *   a tap then only chooses the row, Borrar runs them and Aceptar (or a double tap) returns it.
 * - "nuevo": shows Nuevo, which returns value "0" (the caller then opens its new-record screen).
 * - "FiltroAbierto": the filter box is open on start.
 * - "ConFiltroArea" (with "CodigoSitio", "TipoServicio") / "ConFiltroHora": the pending-services
 *   list, filtered again by area and/or hours through dbFunctions.sqlLServiciosPendientes.
 * - "AsociarTag_Empleado": the employee list; an NFC tag read while an employee is chosen is
 *   associated with that employee through dbFunctions.Asociar_TagEmpleado (his card in Empleados,
 *   and a row of PDA_AsociarTag_Empleados sent to the server).
 * - "tabla": the key of the list (row-height scale parameter "ActivityLTabla_" + tabla).
 */
public class ActivityLTabla extends BaseActivity {
    private MyAdapterTable _adpt = null;
    private TableFixHeaders _table = null;
    private EditText _txtFiltro = null;
    private LinearLayout _lnyFiltro = null;
    private String _sqlBorrar = "";
    private int _valueField = 0;
    private int _valueField2 = -1;
    private boolean _soloSeleccionar = false;
    private boolean _conResultado = false;
    private boolean _asociarTag = false;
    private int _codigoSitio = -9;
    private int _tipoServicio = 0;
    private String _valorSeleccionado = null;
    private String[] _filaSeleccionada = null;

    private final NfcLeidoListener nfcListener = new NfcLeidoListener() {
        @Override
        public void NfcLeido(final String codigo, long tiempo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AsociarTagEmpleado(codigo);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_ltabla);

            String sql = "", titulo = "", colsWidth = "", tabla = "", nuevo = "";
            boolean filtroAbierto = false, filtroArea = false, filtroHora = false;
            Bundle params = getIntent().getExtras();
            if (params != null) {
                if (params.getString("sql") != null) sql = params.getString("sql");
                if (params.getString("titulo") != null) titulo = params.getString("titulo");
                if (params.getString("cols_width") != null) colsWidth = params.getString("cols_width");
                if (params.getString("tabla") != null) tabla = params.getString("tabla");
                if (params.getString("sql_borrar") != null) _sqlBorrar = params.getString("sql_borrar");
                if (params.getString("nuevo") != null) nuevo = params.getString("nuevo");
                if (params.getInt("valuefield") >= 0) _valueField = params.getInt("valuefield");
                if (params.containsKey("valuefield2")) _valueField2 = params.getInt("valuefield2");
                filtroAbierto = params.getBoolean("FiltroAbierto", false);
                filtroArea = params.getBoolean("ConFiltroArea", false);
                filtroHora = params.getBoolean("ConFiltroHora", false);
                _asociarTag = params.getBoolean("AsociarTag_Empleado", false);
                if (params.containsKey("CodigoSitio")) _codigoSitio = params.getInt("CodigoSitio");
                if (params.containsKey("TipoServicio")) _tipoServicio = params.getInt("TipoServicio");
            }
            // Started without a result wanted (startActivity): the list is only looked at
            _conResultado = getCallingActivity() != null;
            _soloSeleccionar = !_sqlBorrar.equals("") || _asociarTag || !_conResultado;

            TextView lbTitulo = findViewById(R.id.lbTitulo);
            lbTitulo.setText(_asociarTag ? titulo + "\n" + getString(R.string.ui_leer_tag_empleado) : titulo);

            // Tabla
            _table = findViewById(R.id.table_fix);
            int gridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            _adpt = new MyAdapterTable(this, this, sql, colsWidth, gridSize, "ActivityLTabla_" + tabla);
            _adpt.SetnColValor(_valueField);
            _adpt.Add_ValorSeleccionadoListener(new ValorSeleccionadoListener() {
                @Override
                public void ValorSeleccionado(String valor) {
                    _valorSeleccionado = valor;
                    _filaSeleccionada = _adpt.getSelectedData();
                    if (!_soloSeleccionar) Devolver();
                }
            });
            _adpt.Add_DoubleTapListener(new ViewDoubleTapListener() {
                @Override
                public void DoubleTap() {
                    if (_soloSeleccionar && !_asociarTag && _conResultado) Devolver();
                }
            });
            _table.setAdapter(_adpt);
            if (!_adpt.MensajeError().equals("")) _app.myToast(_adpt.MensajeError());

            // Filtro
            _lnyFiltro = findViewById(R.id.lnyFiltro);
            _txtFiltro = findViewById(R.id.txtFiltro);
            _txtFiltro.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    if (_adpt.getData() == null) return;
                    _valorSeleccionado = null;
                    _filaSeleccionada = null;
                    _adpt.FiltrarDataTable(s.toString());
                }
            });
            findViewById(R.id.btFiltro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarFiltro(_lnyFiltro.getVisibility() != View.VISIBLE);
                }
            });
            MostrarFiltro(filtroAbierto);

            // Filtros de área y horas (servicios pendientes)
            View lnyFiltroServ = findViewById(R.id.lnyFiltroServ);
            lnyFiltroServ.setVisibility(filtroArea || filtroHora ? View.VISIBLE : View.GONE);
            findViewById(R.id.txtArea).setVisibility(filtroArea ? View.VISIBLE : View.GONE);
            findViewById(R.id.txtHoraIni).setVisibility(filtroHora ? View.VISIBLE : View.GONE);
            findViewById(R.id.txtHoraFin).setVisibility(filtroHora ? View.VISIBLE : View.GONE);
            findViewById(R.id.btFiltrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FiltrarServicios();
                }
            });

            // Botones
            Button btNuevo = findViewById(R.id.btNuevo);
            btNuevo.setVisibility(nuevo.equals("") ? View.GONE : View.VISIBLE);
            btNuevo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("value", "0");
                    intent.putExtra("value2", "0");
                    setResult(RESULT_OK, intent);
                    Cerrar();
                }
            });
            Button btBorrar = findViewById(R.id.btBorrar);
            btBorrar.setVisibility(_sqlBorrar.equals("") ? View.GONE : View.VISIBLE);
            btBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreguntarBorrar();
                }
            });
            ImageButton btAceptar = findViewById(R.id.btAceptar);
            btAceptar.setVisibility(_soloSeleccionar && !_asociarTag && _conResultado ? View.VISIBLE : View.GONE);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Devolver();
                }
            });
            findViewById(R.id.btCancelar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    Cerrar();
                }
            });
        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityLTabla.onCreate.", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_asociarTag) getApp().addNfcLeidoListener(nfcListener);
    }

    @Override
    protected void onPause() {
        if (_asociarTag) getApp().removeNfcLeidoListener(nfcListener);
        super.onPause();
    }

    private void MostrarFiltro(boolean mostrar) {
        _lnyFiltro.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (mostrar) {
            _txtFiltro.requestFocus();
            if (imm != null) imm.showSoftInput(_txtFiltro, InputMethodManager.SHOW_IMPLICIT);
        } else {
            _txtFiltro.setText("");
            if (imm != null) imm.hideSoftInputFromWindow(_txtFiltro.getWindowToken(), 0);
        }
    }

    // Devuelve el valor de la fila elegida
    private void Devolver() {
        try {
            if (_valorSeleccionado == null || _valorSeleccionado.equals("")) {
                _app.myToastShort(getString(R.string.ui_seleccionar_fila));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("value", _valorSeleccionado);
            if (_valueField2 >= 0 && _filaSeleccionada != null && _valueField2 < _filaSeleccionada.length)
                intent.putExtra("value2", _filaSeleccionada[_valueField2]);
            setResult(RESULT_OK, intent);
            Cerrar();
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityLTabla.Devolver.", ex);
        }
    }

    private void Cerrar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }

    private void PreguntarBorrar() {
        if (_valorSeleccionado == null || _valorSeleccionado.equals("")) {
            _app.myToastShort(getString(R.string.ui_seleccionar_fila));
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ui_desea_borrar_registro))
                .setPositiveButton(R.string.ui_aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BorrarRegistro();
                    }
                })
                .setNegativeButton(R.string.ui_cancelar, null)
                .show();
    }

    // Ejecuta las sentencias de sql_borrar (separadas por "<;>") con [value] = valor de la fila elegida
    void BorrarRegistro() {
        try {
            for (String sentencia : _sqlBorrar.split("<;>")) {
                if (sentencia.trim().equals("")) continue;
                _app.dbHelp().ExecuteNonQuery(sentencia.replace("[value]", _valorSeleccionado));
            }
            _valorSeleccionado = null;
            _filaSeleccionada = null;
            _adpt.RefrescarDatos(true);
            if (!_txtFiltro.getText().toString().equals("")) _adpt.FiltrarDataTable(_txtFiltro.getText().toString());
            _app.myToastShort(getString(R.string.ui_registro_borrado));
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityLTabla.BorrarRegistro.", ex);
        }
    }

    // Servicios pendientes: vuelve a consultar con el área y las horas indicadas
    private void FiltrarServicios() {
        try {
            String area = ((EditText) findViewById(R.id.txtArea)).getText().toString().trim();
            String horaIni = ((EditText) findViewById(R.id.txtHoraIni)).getText().toString().trim();
            String horaFin = ((EditText) findViewById(R.id.txtHoraFin)).getText().toString().trim();
            int codSitio = _codigoSitio > 0 ? _codigoSitio : -9;
            int tipoServ = _codigoSitio > 0 ? _tipoServicio : 0;
            _valorSeleccionado = null;
            _filaSeleccionada = null;
            _adpt.ActualizarSql(_app.dbFunc().sqlLServiciosPendientes(codSitio, tipoServ, area, horaIni, horaFin));
            if (!_txtFiltro.getText().toString().equals("")) _adpt.FiltrarDataTable(_txtFiltro.getText().toString());
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityLTabla.FiltrarServicios.", ex);
        }
    }

    // Asocia la tarjeta leída al empleado elegido (dbFunctions.Asociar_TagEmpleado: su tarjeta en Empleados,
    // la fila de PDA_AsociarTag_Empleados para el servidor y, con conexión, el envío)
    private void AsociarTagEmpleado(String tag) {
        try {
            if (tag == null || tag.equals("")) return;
            if (_valorSeleccionado == null || !_app.isNumeric(_valorSeleccionado)) {
                _app.myToastShort(getString(R.string.ui_leer_tag_empleado));
                return;
            }
            if (_app.dbFunc().Asociar_TagEmpleado(tag, (int) Double.parseDouble(_valorSeleccionado.trim())))
                _app.myToast(getString(R.string.ui_tag_asociado));
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityLTabla.AsociarTagEmpleado.", ex);
        }
    }
}
