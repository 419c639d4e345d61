package syrador.ad.cleantec;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that rejects edits giving a number above max.
 */
public class FilterDoubleMinMax implements InputFilter {

    private double min, max;

    public FilterDoubleMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }
    
    public FilterDoubleMinMax(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // New text replaces the edited range of the current content. For example, with max 100,
            // "9" then "5" gives 95 and is accepted, while "12" then "3" gives 123 and is
            // rejected.
            double input = Double.parseDouble(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            // only the upper bound is enforced while typing
            if (input <= max)
                return null;
        } catch (NumberFormatException nfe) { }
        // Returning "" drops the typed text. Text that does not parse, such as a lone "-", is
        // rejected too.
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
