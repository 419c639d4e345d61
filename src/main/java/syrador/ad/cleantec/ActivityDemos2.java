/*
 * Shows a fixed demo of the lydemos_gestalmacen layout. onCreate keeps the same orientation rule
 * as the other screens and, on API 27 and above, lets the activity show over the lock screen and
 * turn the display on. It then fills buttons, labels and three quantity fields with literal sample
 * values. The cancel button closes the screen with a cancelled result, and setup errors are logged
 * only when _app exists.
 */
package syrador.ad.cleantec;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityDemos2 extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if(!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // setShowWhenLocked and setTurnScreenOn exist only from API 27, so the check avoids a
            // missing-method error; older devices get neither behaviour here.
            if (Build.VERSION.SDK_INT >= 27){
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            }

            // This request has to precede setContentView, or the platform throws and the catch
            // skips the rest.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.lydemos_gestalmacen);

            // Unlike ActivityDemos, this version styles only btGuardar and btCancelar.
            setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarserviciocustom);
            Button button;
            button = findViewById(R.id.btFecha);button.setText("15/04/2016");
            button = findViewById(R.id.btAlmacen);button.setText("ALMACEN CENTRAL 01");
            button = findViewById(R.id.btOrigen);button.setText("RECEPCION LAVANDERIA");

            TextView textView;
            // Empty text leaves the first label blank, while the second reads STOCK.
            textView = findViewById(R.id.lbTexto1);textView.setText("");
            textView = findViewById(R.id.lbTexto2);textView.setText("STOCK");

            button = findViewById(R.id.btRopa1);button.setText("SABANA BLANCA 120");
            button = findViewById(R.id.btRopa2);button.setText("CAMISA BLANCA S");
            button = findViewById(R.id.btRopa3);button.setText("CAMISA BLANCA M");
            button = findViewById(R.id.btRopa4);button.setText("");

            EditText editText;
            // The quantities go into EditText fields, so they stay editable; the values are text,
            // not parsed numbers.
            editText = findViewById(R.id.txtRopa1a);editText.setText("32");
            editText = findViewById(R.id.txtRopa2a);editText.setText("26");
            editText = findViewById(R.id.txtRopa3a);editText.setText("15");

            ImageButton imageButton;
            imageButton = findViewById(R.id.btCancelar);
            if (imageButton!=null){
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A caller that started this screen for a result receives RESULT_CANCELED.
                        setResult(RESULT_CANCELED);
                        finish();
                        System.gc();
                    }
                });
            }

        } catch (Exception e) {
            // The null check stops a missing _app from raising a second exception inside the
            // handler.
            if (_app != null) {
                _app.Log().LogError("Error ActivityDemos2.onCreate.", e);
            }
        }
    }


    /**
     * Gives btGuardar and btCancelar the same background resource and skips either one when it is
     * absent from the layout. Any exception is swallowed.
     */
    public void setButtonGuardarAceptarBackgroundColor(int rBground){
        try {
            ImageButton imageButton;
            imageButton = findViewById(R.id.btGuardar);
            if (imageButton != null) {
                imageButton.setBackgroundResource(rBground);
            }

            imageButton = findViewById(R.id.btCancelar);
            if (imageButton!=null){
                imageButton.setBackgroundResource(rBground);
            }
        } catch (Exception e) {}
    }

}
