package syrador.ad.cleantec;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import syrador.ad.cleantec.Objetos.ObjEmpleadoExterno;

/**
 * Registers a new external employee (ActivityEntregaProductos.NuevoEmpleadoExterno). It is saved
 * with DatosEmpleadosExternos.GuardarEmpleadoExterno, which gives it a negative temporary code
 * until the server answers, and the screen returns that code as the int extra "value" (0 when
 * nothing was saved).
 */
public class ActivityEmpleadoExterno extends BaseActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.empleado_externo);

            ImageButton btGuardar = findViewById(R.id.btGuardar);
            if (btGuardar != null) {
                btGuardar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { GuardarEmpleadoExterno(); }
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
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEmpleadoExterno.onCreate.", e);
        }
    }

    private String Texto(int id) {
        EditText ed = findViewById(id);
        return ed == null ? "" : ed.getText().toString().trim();
    }

    /** The name is required; the other fields may stay empty. */
    private boolean GuardarEmpleadoExterno() {
        try {
            ObjEmpleadoExterno emplExt = new ObjEmpleadoExterno();
            emplExt.Codigo = Texto(R.id.txtCodigo);
            emplExt.Nombre = Texto(R.id.txtNombre);
            emplExt.Apellidos = Texto(R.id.txtApellidos);
            emplExt.Nif = Texto(R.id.txtNif);
            emplExt.NumeroTarjeta = Texto(R.id.txtTarjeta);
            emplExt.Observaciones = Texto(R.id.txtObserv);

            if (emplExt.Nombre.equals("")) {
                getApp().myToastShort(R.string.msg_indicar_nombre);
                return false;
            }

            if (!getApp().dtEmpleadosExternos().GuardarEmpleadoExterno(emplExt)) {
                getApp().myToast_guardado(R.string.lb_registro, false);
                return false;
            }
            getApp().myToast_guardado(R.string.lb_registro);

            Intent i = new Intent();
            i.putExtra("value", emplExt.CodigoInterno);
            setResult(RESULT_OK, i);
            if (Build.VERSION.SDK_INT >= 21) finishAndRemoveTask();
            else finish();
            return true;
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityEmpleadoExterno.GuardarEmpleadoExterno.", e);
            return false;
        }
    }
}
