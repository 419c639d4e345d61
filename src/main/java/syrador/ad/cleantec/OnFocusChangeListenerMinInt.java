/*
 * Enforces a lower bound on an integer text field when it loses focus. Empty or unparsable text is
 * left alone, while a value below the minimum triggers a toast and is replaced by the minimum.
 */
package syrador.ad.cleantec;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class OnFocusChangeListenerMinInt implements View.OnFocusChangeListener {
    private int min;
    private CleanTECApp _app;

    public OnFocusChangeListenerMinInt( CleanTECApp app, int minimo) {
        _app = app;
        min = minimo;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            EditText txt = (EditText) view;
            String valor = txt.getText().toString();
            if (TextUtils.isEmpty(valor))
                return;

            int numero;
            try {
                // Decimal input such as "2.5" fails to parse here and is left as typed.
                numero = Integer.valueOf(valor);
            } catch (NumberFormatException e) {
                return;
            }
            // With min 3, typing 1 shows the toast and sets the text to "3", while 3 itself passes
            // unchanged.
            if (numero < min) {
                if (_app != null)
                    _app.myToast(R.string.msg_valor_inferior_al_minimo) ;
                txt.setText(String.valueOf(min));
            }
        }
    }
}
