/*
 * Shows a fixed demo screen that needs no data source. onCreate keeps the orientation rule used by
 * the other screens, inflates activity_demos, adds four tabs to mTabHost through NuevaPestana and
 * fills buttons and labels with literal sample text. setButtonGuardarAceptarBackgroundColor then
 * gives the action buttons one shared background, and the cancel button closes the screen with a
 * cancelled result. Any exception during setup is logged, and the screen keeps whatever was built
 * before the failure.
 */
package syrador.ad.cleantec;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

public class ActivityDemos extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Portrait is forced only when all three checks are false; if either tablet check or
            // the Term_RotarPantalla parameter is true, the system decides the orientation.
            if(!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // requestWindowFeature must come before setContentView, because the platform throws
            // once content is set; here that exception would go to the catch and skip all later
            // setup.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_demos);

            mTabHost = (TabHost)findViewById(R.id.tabhost);
            // A TabHost found by id has to be set up before any tab is added to it.
            mTabHost.setup();

            getResources();
            // Each call passes a tag, a label, an icon, a colour and the id of the tab's content
            // view, so "tab_servicio" becomes index 0, which setCurrentTab(0) selects below.
            NuevaPestana("tab_servicio","Servicio",R.drawable.clockprueba, R.color.blue2,R.id.tbvServicio);
            NuevaPestana("tab_observaciones","Observ.",R.drawable.audiomicro2, R.color.red3,R.id.tbvObservaciones);
            NuevaPestana("tab_incidencias","Incid.",R.drawable.incidenciasicon2, R.color.purple_dark,R.id.tbvIncidencias);
            NuevaPestana("tab_ficheros","Fotos",R.drawable.iconoapp_fotos, R.color.purple_dark,R.id.tbvFicheros);
            // Turning off the strip and the divider drawable leaves only the tab views themselves
            // visible.
            mTabHost.getTabWidget().setStripEnabled(false);
            mTabHost.getTabWidget().setDividerDrawable(null);

            mTabHost.setCurrentTab(0);

            // This must run after setContentView, so that findViewById can resolve the buttons
            // being styled.
            setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarserviciocustom);
            Button button;
            // If the layout lacks any of these ids, setText throws, the catch logs it, and every
            // later step, including the cancel listener, is skipped.
            button = findViewById(R.id.btFecha);button.setText("26/11/2015");
            button = findViewById(R.id.btHIni);button.setText("12:55");
            button = findViewById(R.id.btEmpleado1);button.setText("PEDRO GOMEZ");
            button = findViewById(R.id.btEmpleado2);button.setText("LUIS TORRES");

            button = findViewById(R.id.btRopa1);button.setText("BATA HOMBRE BLANCA M");
            button = findViewById(R.id.btRopa2);button.setText("CAMISA HOMBRE BLANCA M");
            button = findViewById(R.id.btRopa3);button.setText("PANTALON HOMBRE BLANCA M");
            // Empty text leaves the fourth row blank.
            button = findViewById(R.id.btRopa4);button.setText("");

            TextView textView;
            textView = findViewById(R.id.lbServicio);textView.setText("RECOGIDA / ENTREGA ROPA");
            textView = findViewById(R.id.lbTexto1);textView.setText("");
            textView = findViewById(R.id.lbTexto2);textView.setText("RECOG.");
            textView = findViewById(R.id.lbTexto3);textView.setText("ENTG");

            ImageButton imageButton;
            imageButton = findViewById(R.id.btCancelar);
            if (imageButton!=null){
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A caller that started this screen for a result receives RESULT_CANCELED
                        // in onActivityResult.
                        setResult(RESULT_CANCELED);
                        finish();
                        System.gc();
                    }
                });
            }

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityDemos.onCreate.", e);
        }
    }


    /**
     * Applies one background resource to up to four image buttons: btGuardar, btCancelar,
     * btEnEspera and btReanudar. A button absent from the current layout is skipped, and any
     * exception is swallowed, so styling cannot interrupt onCreate.
     */
    public void setButtonGuardarAceptarBackgroundColor(int rBground){
        try {
            ImageButton imageButton;
            imageButton = findViewById(R.id.btGuardar);
            if (imageButton != null) {
                imageButton.setBackgroundResource(rBground);
            }

            imageButton = findViewById(R.id.btCancelar);if (imageButton!=null){imageButton.setBackgroundResource(rBground);}
            imageButton = findViewById(R.id.btEnEspera);if (imageButton!=null){imageButton.setBackgroundResource(rBground);}
            imageButton = findViewById(R.id.btReanudar);if (imageButton!=null){imageButton.setBackgroundResource(rBground);}

        } catch (Exception e) {}
    }

}
