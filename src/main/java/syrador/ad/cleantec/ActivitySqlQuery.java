/*
 * Provides an SQL console screen. The user types a statement in txtQuerySql, and Aceptar runs it
 * through EjecutarConsultaSql, which fills a TableFixHeaders grid through one reused
 * MyAdapterTable. Statements containing insert, update or delete run as non-queries, and the grid
 * shows the affected-row count taken from changes(). The filter text and the "=" toggle button
 * refilter the loaded adapter. Errors from the adapter or exceptions are shown in an AlertDialog.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.inqbarna.tablefixheaders.TableFixHeaders;

public class ActivitySqlQuery extends Activity {
    private CleanTECApp _app = null;
    /**
     * Created on the first execution and reused afterwards, with its SQL and column widths
     * replaced. Filter listeners do nothing while it is null.
     */
    private MyAdapterTable _adpt = null;
    private Button _btIgual = null;
    private EditText _txtFiltro = null;
    private ImageButton _btAceptar = null;
    private ImageButton _btCancelar = null;

    /**
     * Grid size passed to MyAdapterTable.
     */
    private int _GridSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            _app = (CleanTECApp) this.getApplication();

            // A custom title must be requested before setContentView; the title layout is set
            // right after the content.
            this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

            if ((!_app.EsTabletHuellas()) && (!_app.EsTabletZk()) && (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)))
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerEncendidaPantalla))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_sql_query);

            // Custom enableCustomTitle
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);

            _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            // Values of 1 or less are replaced by 3 or 2 on the two tablet types; on other devices
            // the stored value is kept as is.
            if ((_GridSize <= 1) && (_app.EsTabletHuellas()))
                _GridSize = 3;
            else if ((_GridSize <= 1) && (_app.EsTabletZk()))
                _GridSize = 2;

            _btIgual = (Button) findViewById(R.id.btIgual);
            _txtFiltro = (EditText) findViewById(R.id.txtFiltro);
            _btAceptar = (ImageButton) findViewById(R.id.btAceptar);
            _btCancelar = (ImageButton) findViewById(R.id.btCancelar);

            if (_btCancelar != null) {
                if (_app.EsTabletHuellas())
                    ModifyHeight(_btCancelar, 2.0);
                // Cancel returns RESULT_CANCELED to the caller and closes the screen.
                _btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();
                        System.gc();
                    }
                });
            }

            if (_btAceptar != null) {
                if (_app.EsTabletHuellas())
                    ModifyHeight(_btAceptar, 2.0);
                _btAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        EjecutarConsultaSql();
                    }
                });
            }

            if (_btIgual != null) {
                // The pressed state works as a toggle, flipped on each ACTION_UP. Returning true
                // consumes every event, so the button's normal press handling does not reset it.
                // The new state is passed to FiltrarDataTable together with the filter text.
                _btIgual.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            _btIgual.setPressed(!_btIgual.isPressed());

                            if (_adpt != null)
                                _adpt.FiltrarDataTable(_txtFiltro.getText().toString(), _btIgual.isPressed());
                        }
                        return true;
                    }
                });
            }

            if (_txtFiltro != null) {
                _txtFiltro.addTextChangedListener(new TextWatcher() {
                    // Refilters after every edit, passing the toggle state, or false if the button
                    // is missing.
                    public void afterTextChanged(Editable s) {
                        if (_adpt == null)
                            return;

                        boolean isPressed_Igual = false;
                        if (_btIgual != null)
                            isPressed_Igual = _btIgual.isPressed();

                        _adpt.FiltrarDataTable(_txtFiltro.getText().toString(), isPressed_Igual);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivitySqlQuery.OnCreate.", ex);
        }
    }

    // Aumentar altura Botón acciones: Aceptar/Cancelar.
    private void ModifyHeight(ImageButton btAction, Double pmFactor) {
        try {
            if (btAction == null)
                return;

            // A factor of 0 or less, or exactly 1, leaves the button unchanged.
            if ((pmFactor <= 0) || (pmFactor == 1))
                return;

            ViewGroup.LayoutParams params = btAction.getLayoutParams();
            int currentHeight = params.height;
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so only explicit pixel heights
            // are scaled. For example, 60 px times 2.0 gives 120 px.
            if (currentHeight <= 0)
                return;

            int newHeight = (int) (currentHeight * pmFactor);
            if (newHeight <= 0)
                return;

            params.height = newHeight;
            btAction.setLayoutParams(params);
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivitySqlQuery.ModifyHeight.", ex);
        }
    }

    // Ejecutar Consulta Sql.
    private void EjecutarConsultaSql() {
        try {
            EditText txtQuerySql = (EditText) findViewById(R.id.txtQuerySql);
            if (txtQuerySql == null)
                return;

            TableFixHeaders gridQuery = (TableFixHeaders) findViewById(R.id.gridQuery);
            if (gridQuery == null)
                return;

            String sql = txtQuerySql.getText().toString().trim();
            if (sql.equals(""))
                return;

            // Si es INSERT, UPDATE o DELETE
            boolean CorresponInsUpDel = false;
            // Any lowercase substring match anywhere in the text counts. "UPDATE t SET a=1"
            // matches through "update ", as would any text containing "delete ", even inside a
            // string literal.
            if ( (sql.toLowerCase().indexOf("insert ") >= 0) || (sql.toLowerCase().indexOf("update ") >= 0) || (sql.toLowerCase().indexOf("delete ") >= 0) )
                CorresponInsUpDel = true;
            if (CorresponInsUpDel) {
                _app.dbHelp().ExecuteNonQuery(sql);

                // SQLite changes() returns the rows modified by the most recent statement on the
                // connection. The count is wrapped in a one-row, one-column SELECT so the same
                // grid can display it.
                int numRegsAff = _app.dbHelp().ExecuteScalar_Int("SELECT changes() AS NumRegs ");
                String cSqlMsgAfectados = " SELECT 'Total Registros afectados; " + String.valueOf(numRegsAff) + "' AS Mensaje ";

                // Mostrar MENSAJE.
                if (_adpt == null)
                    _adpt = new MyAdapterTable(this, this, cSqlMsgAfectados, "10", _GridSize, false, this.getClass().getSimpleName() + "_" + new Object() {
                    }.getClass().getEnclosingMethod().getName());
                else {
                    // A single wide column of width 10 holds the message row.
                    _adpt.ActualizarAnchosColumnas("10");
                    _adpt.ActualizarSql(cSqlMsgAfectados);
                }
            } else {
                if (_adpt == null)
                    _adpt = new MyAdapterTable(this, this, sql, "1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;", _GridSize, false, this.getClass().getSimpleName() + "_" + new Object() {
                    }.getClass().getEnclosingMethod().getName());
                else {
                    // Query results get a fixed list of equal 1.5 widths, one for each possible
                    // column.
                    _adpt.ActualizarAnchosColumnas("1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;1.5;");
                    _adpt.ActualizarSql(sql);
                }
            }

            // The adapter is set again after each run so the grid reloads with the new SQL and
            // widths.
            gridQuery.setAdapter(_adpt);
            // The adapter records SQL errors in MensajeError instead of throwing, so they are
            // checked here and shown in a dialog.
            if (!_adpt.MensajeError().equals(""))
                MostrarMensajeError("Error Ejecutar Consulta; \n " + _adpt.MensajeError());
        } catch (Exception ex) {
            // Unexpected exceptions are shown to the user and also logged.
            MostrarMensajeError("Error Ejecutar Consulta; \n " + ex.getMessage());
            _app.Log().LogError("Error ActivitySqlQuery.EjecutarConsultaSql.", ex);
        }
    }

    private void MostrarMensajeError(String pmMensaje) {
        if (pmMensaje == null)
            return;

        try {
            // Blank messages are ignored, so no empty dialog appears.
            if (!pmMensaje.trim().equals("")) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(pmMensaje);
                alertDialog.show();
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivitySqlQuery.MostrarMensajeError.", ex);
        }
    }
}
