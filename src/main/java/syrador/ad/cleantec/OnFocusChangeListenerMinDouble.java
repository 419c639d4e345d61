/*
 * Enforces a lower bound on a decimal text field when it loses focus. Empty or non-numeric text is
 * left alone, while a value below the minimum triggers a toast and is replaced by the minimum.
 */
package syrador.ad.cleantec;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class OnFocusChangeListenerMinDouble implements View.OnFocusChangeListener {
    private double min;
    private CleanTECApp _app;

    public OnFocusChangeListenerMinDouble( CleanTECApp app, double minimo) {
        _app = app;
        min = minimo;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Assumes the listener is attached only to EditText views, since the cast fails for
            // any other view.
            EditText txt = (EditText) view;
            String valor = txt.getText().toString();
            if (TextUtils.isEmpty(valor))
                return;

            double numero;
            try {
                numero = Double.parseDouble(valor);
            } catch (NumberFormatException e) {
                return;
            }
            // With min 1.5, typing 0.2 shows the toast and sets the text to "1.5", while 1.5
            // itself passes unchanged.
            if (numero < min) {
                if (_app != null)
                    _app.myToast(R.string.msg_valor_inferior_al_minimo) ;
                txt.setText(String.valueOf(min));
            }
        }
    }
}
