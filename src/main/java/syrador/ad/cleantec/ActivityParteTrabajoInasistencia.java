package syrador.ad.cleantec;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoInasistencia;

/**
 * One absence line of the current work report (ActivityParteTrabajo.ActividadInasistencia): the
 * employee, the reason, partial or whole day with its hours, notes. The report comes shared
 * through getApp().GetParteTrabajo(); an extra NumLinea edits that line, none adds a new one.
 * Saving writes the line to the database first and then to the report in memory, as
 * ActivityParteTrabajoServicio does with clockings.
 */
public class ActivityParteTrabajoInasistencia extends BaseActivity {
    private static final int rqCode_LEmpl = 1005;
    private static final int rqCode_LMotiv = 1301;

    private ObjParteTrabajoInasistencia _curInasist = null;

    private ObjParteTrabajo getParte() {
        return getApp().GetParteTrabajo();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.parte_trabajo_inasistencia);

            if (getParte() == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // An existing line is edited on a copy, so a cancel leaves the report untouched.
            ObjParteTrabajoInasistencia linea = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                int numLinea = getIntent().getIntExtra("NumLinea", 0);
                if (numLinea > 0) linea = getParte().GetInasistenciaLinea(numLinea);
            }
            _curInasist = new ObjParteTrabajoInasistencia();
            if (linea != null) {
                _curInasist.IdParte = linea.IdParte;
                _curInasist.NumeroLinea = linea.NumeroLinea;
                _curInasist.CodigoEmpleado = linea.CodigoEmpleado;
                _curInasist.Motivo = linea.Motivo;
                _curInasist.Observaciones = linea.Observaciones;
                _curInasist.Traspasado = linea.Traspasado;
                _curInasist.Area = linea.Area;
                _curInasist.RowGuid = linea.RowGuid;
                _curInasist.Parcial = linea.Parcial;
                _curInasist.Horas = linea.Horas;
            } else {
                _curInasist.Area = getApp().dbFunc().ValorParametro(SqlKeys.AreaTerminal);
            }

            Button btEmpleado = findViewById(R.id.btEmpleado);
            if (btEmpleado != null) {
                btEmpleado.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { MostrarLEmpleados(); }
                });
            }

            Button btMotivo = findViewById(R.id.btMotivo);
            if (btMotivo != null) {
                btMotivo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { MostrarLMotivos(); }
                });
            }

            final EditText txtHoras = findViewById(R.id.txtHoras);
            CheckBox chkParcial = findViewById(R.id.chkParcial);
            if (chkParcial != null) {
                chkParcial.setChecked(_curInasist.Parcial);
                if (txtHoras != null) txtHoras.setEnabled(_curInasist.Parcial);
                chkParcial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton b, boolean checked) {
                        if (txtHoras != null) txtHoras.setEnabled(checked);
                    }
                });
            }
            if (txtHoras != null && _curInasist.Horas > 0) txtHoras.setText(String.valueOf(_curInasist.Horas));

            EditText txtObserv = findViewById(R.id.txtObserv);
            if (txtObserv != null) txtObserv.setText(_curInasist.Observaciones);

            ImageButton btGuardar = findViewById(R.id.btGuardar);
            if (btGuardar != null) {
                btGuardar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { GuardarInasistencia(); }
                });
            }

            ImageButton btCancelar = findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= 21) finishAndRemoveTask();
                        else finish();
                    }
                });
            }

            ComprobarEmpleado();
            ComprobarMotivo();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajoInasistencia.onCreate.", e);
        }
    }

    private void MostrarLEmpleados() {
        try {
            String sql = " SELECT EP.CodigoInterno,";
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) sql += " '' AS Codigo,";
            else sql += " EP.Codigo,";
            sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado " +
                    " FROM Empleados AS EP " +
                    " WHERE EP.CodigoInterno > 0 " +
                    " ORDER BY EP.Codigo ";

            Intent act = new Intent(this, ActivityLTabla.class);
            act.putExtra("sql", sql);
            act.putExtra("titulo", getResources().getString(R.string.lb_empleado));
            act.putExtra("valuefield", 0);
            act.putExtra("cols_width", "0;0.6;1.6");
            startActivityForResult(act, rqCode_LEmpl);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajoInasistencia.MostrarLEmpleados.", e);
        }
    }

    /** The reasons of work reports (TipoMotivo 1) and of absences (TipoMotivo 2). */
    private void MostrarLMotivos() {
        try {
            String sql = " SELECT CodigoInterno, Codigo, Descripcion " +
                    "   FROM Motivos " +
                    "   WHERE CodigoInterno > 0 " +
                    " AND TipoMotivo IN ( " + Constantes.TipoMotivo.PartesTrabajo + ", " + Constantes.TipoMotivo.Inasistencia + " ) " +
                    "  ORDER BY Codigo ";

            Intent act = new Intent(this, ActivityLTabla.class);
            act.putExtra("sql", sql);
            act.putExtra("titulo", getResources().getString(R.string.lb_motivo));
            act.putExtra("valuefield", 0);
            act.putExtra("cols_width", "0;1.2;2.6");
            startActivityForResult(act, rqCode_LMotiv);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajoInasistencia.MostrarLMotivos.", e);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode != RESULT_OK || data == null) return;
            String value = data.getStringExtra("value");
            if (value == null || !getApp().isNumeric(value)) return;

            if (requestCode == rqCode_LEmpl) {
                _curInasist.CodigoEmpleado = Integer.parseInt(value);
                ComprobarEmpleado();
            } else if (requestCode == rqCode_LMotiv) {
                _curInasist.Motivo = Integer.parseInt(value);
                ComprobarMotivo();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajoInasistencia.onActivityResult.", e);
        }
    }

    private void ComprobarEmpleado() {
        Button btEmpleado = findViewById(R.id.btEmpleado);
        if (btEmpleado == null) return;
        if (_curInasist.CodigoEmpleado > 0) btEmpleado.setText(getApp().dbFunc().texto_Empleado(_curInasist.CodigoEmpleado));
        else btEmpleado.setText(getResources().getString(R.string.lb_empleado));
    }

    private void ComprobarMotivo() {
        Button btMotivo = findViewById(R.id.btMotivo);
        if (btMotivo == null) return;
        if (_curInasist.Motivo > 0) btMotivo.setText(getApp().dbFunc().texto_Motivo(_curInasist.Motivo));
        else btMotivo.setText(getResources().getString(R.string.lb_motivo));
    }

    /** The employee and the reason are required; a partial absence keeps the hours typed. */
    private boolean GuardarInasistencia() {
        try {
            if (_curInasist.CodigoEmpleado <= 0) {
                getApp().myToastShort(R.string.msg_indicar_empleado);
                return false;
            }
            if (_curInasist.Motivo <= 0) {
                getApp().myToastShort(R.string.msg_indicar_motivo);
                return false;
            }

            CheckBox chkParcial = findViewById(R.id.chkParcial);
            _curInasist.Parcial = chkParcial != null && chkParcial.isChecked();
            _curInasist.Horas = 0;
            EditText txtHoras = findViewById(R.id.txtHoras);
            if (_curInasist.Parcial && txtHoras != null) {
                String horas = txtHoras.getText().toString().trim().replace(",", ".");
                if (!horas.equals("")) _curInasist.Horas = Double.parseDouble(horas);
            }
            EditText txtObserv = findViewById(R.id.txtObserv);
            if (txtObserv != null) _curInasist.Observaciones = txtObserv.getText().toString();

            // The report is stored before its first line, as for clockings, so the line gets its
            // IdParte.
            if (getParte().IdParte <= 0) getApp().dtPartTrabj().GuardarParte(getParte());
            _curInasist.IdParte = getParte().IdParte;
            if (_curInasist.NumeroLinea <= 0) _curInasist.NumeroLinea = getParte().SiguienteNumeroInasistencia();

            if (!getApp().dtPartTrabj().GuardarInasistencia(_curInasist)) {
                getApp().myToast_guardado(R.string.lb_registro, false);
                return false;
            }

            getParte().GuardarInasistencia(_curInasist);
            getApp().ActualizarTransacionesPendientes();
            getApp().myToast_guardado(R.string.lb_registro);

            setResult(RESULT_OK);
            if (Build.VERSION.SDK_INT >= 21) finishAndRemoveTask();
            else finish();
            return true;
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityParteTrabajoInasistencia.GuardarInasistencia.", e);
            return false;
        }
    }
}
