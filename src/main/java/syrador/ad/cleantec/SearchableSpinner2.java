package syrador.ad.cleantec;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Searchable spinner used in layouts (e.g. the document type of a file): a SearchableSpinner whose
 * dialog has no title unless one is set.
 */
public class SearchableSpinner2 extends SearchableSpinner {
    public SearchableSpinner2(Context context) {
        super(context);
    }

    public SearchableSpinner2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
