package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing a number into a box kept within its maximum (the minimum is kept when the box loses focus). */
@RunWith(RobolectricTestRunner.class)
public class FiltrosMinMaxTest {

    private static EditText caja(InputFilter filtro) {
        EditText txt = new EditText(RuntimeEnvironment.getApplication());
        txt.setFilters(new InputFilter[]{filtro});
        return txt;
    }

    @Test
    public void enteroHastaElMaximo() {
        EditText txt = caja(new FilterIntegerMinMax(5, 100));
        txt.append("1");          // below the minimum while typing: accepted
        txt.append("0");
        txt.append("0");          // 100 = max: accepted
        assertEquals("100", txt.getText().toString());
        txt.append("1");          // 1001 > max: dropped
        assertEquals("100", txt.getText().toString());
        txt.setText("");
        txt.append("x");          // not a number: dropped
        txt.append("-");
        assertEquals("", txt.getText().toString());
    }

    @Test
    public void decimalHastaElMaximo() {
        EditText txt = caja(new FilterDoubleMinMax("0", "10.5"));
        txt.append("1");
        txt.append("0");
        txt.append(".");          // "10." parses: accepted
        txt.append("5");
        assertEquals("10.5", txt.getText().toString());
        txt.append("1");          // 10.51 > max: dropped
        assertEquals("10.5", txt.getText().toString());
        txt.setText("");
        txt.append("11");         // 11 > max: dropped
        assertEquals("", txt.getText().toString());
    }

    @Test
    public void cifraTecleadaDelanteDeLasQueHay() {
        EditText txt = caja(new FilterIntegerMinMax(0, 60));
        txt.append("5");
        txt.getText().insert(0, "9");   // 95 > max: dropped
        assertEquals("5", txt.getText().toString());
        txt.getText().insert(0, "1");   // 15: accepted
        assertEquals("15", txt.getText().toString());
        EditText dec = caja(new FilterDoubleMinMax("0", "60"));
        dec.append("5");
        dec.getText().insert(0, "9");   // 95 > max: dropped
        assertEquals("5", dec.getText().toString());
    }
}
