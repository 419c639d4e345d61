package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The minimum of a number box, kept when the box loses focus (the maximum is kept while typing). */
@RunWith(RobolectricTestRunner.class)
public class FiltrosMinTest {

    private static EditText caja(InputFilter filtro) {
        EditText txt = new EditText(RuntimeEnvironment.getApplication());
        txt.setFilters(new InputFilter[]{filtro});
        return txt;
    }

    @Test
    public void minimoAlSalirDeLaCaja() {
        CleanTECApp app = (CleanTECApp) RuntimeEnvironment.getApplication();
        EditText ent = caja(new FilterIntegerMinMax(5, 100));
        ent.setOnFocusChangeListener(new OnFocusChangeListenerMinInt(app, 5));
        ent.append("3");
        ent.getOnFocusChangeListener().onFocusChange(ent, false);
        assertEquals("5", ent.getText().toString());     // below the minimum: set to the minimum
        ent.setText("");
        ent.getOnFocusChangeListener().onFocusChange(ent, false);
        assertEquals("", ent.getText().toString());      // empty stays empty

        EditText dec = caja(new FilterDoubleMinMax(2.5, 10));
        dec.setOnFocusChangeListener(new OnFocusChangeListenerMinDouble(app, 2.5));
        dec.append("7");
        dec.getOnFocusChangeListener().onFocusChange(dec, false);
        assertEquals("7", dec.getText().toString());     // within range: kept
        dec.setText("1");
        dec.getOnFocusChangeListener().onFocusChange(dec, false);
        assertEquals("2.5", dec.getText().toString());
    }
}
