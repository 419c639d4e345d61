package syrador.ad.cleantec;

import android.text.InputFilter;
import android.text.Spanned;

public class FilterIntegerMinMax implements InputFilter
{

	//Atributos
    private int min,max;

    //Constructores
    public FilterIntegerMinMax(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public FilterIntegerMinMax(String min, String max)
    {
        // Throws NumberFormatException if either string is not an integer.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    //Rechaza la entrada si el número resultante no es válido o supera el máximo.
    @Override
    public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the candidate number as the current text with the edited range replaced by the new characters.
        // Returning null accepts the edit and "" rejects it. Non-numeric text or a value beyond
        // int range throws NumberFormatException and is rejected.
        try
        {
            String result = dest.subSequence(0, dstart).toString() + s.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (result.isEmpty()) return null;
            int input = Integer.parseInt(result);
			return(input <= max) ? null : "";
        }
        catch (NumberFormatException nfe) { }
        return "";
		
    }

    //Comprueba si c está en el rango comprendido entre a y b.
    private boolean isInRange(int a, int b, int c)
    {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
