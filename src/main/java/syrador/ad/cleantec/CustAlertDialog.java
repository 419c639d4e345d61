package syrador.ad.cleantec;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Question dialog with a title, a message and the buttons Aceptar and Cancelar. Aceptar runs the
 * listener set with SetListenerAceptar and closes the dialog; Cancelar only closes it.
 */
public class CustAlertDialog extends Dialog {
    private final TextView lbTitulo;
    private final TextView lbMensaje;
    private final Button btCancelar;
    private View.OnClickListener listenerAceptar = null;

    public CustAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cust_alert_dialog);
        lbTitulo = findViewById(R.id.lbTitulo);
        lbMensaje = findViewById(R.id.lbMensaje);
        btCancelar = findViewById(R.id.btCancelar);
        Button btAceptar = findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listenerAceptar != null) listenerAceptar.onClick(v);
            }
        });
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void SetMensaje(String mensaje) {
        lbMensaje.setText(mensaje);
    }

    public void SetListenerAceptar(View.OnClickListener listener) {
        listenerAceptar = listener;
    }

    public void OcultarBotonCancelar() {
        btCancelar.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        lbTitulo.setText(title);
        lbTitulo.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }
}
