/*
 * Keeps a numeric preference as an int in SharedPreferences instead of the string
 * EditTextPreference normally stores, converting on each read and write.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

public class EditIntegerPreference extends EditTextPreference {
    public EditIntegerPreference(Context context) { super(context); }
    public EditIntegerPreference(Context context, AttributeSet attrs) { super(context, attrs); }
    public EditIntegerPreference(Context context, AttributeSet attrs, int defStyle) { 
    	super(context, attrs, defStyle);
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    	getEditText().setSelectAllOnFocus(true);
    }

    @Override
    public String getText() {
        // A stored value of another type makes getInt throw, so it is read back as a string,
        // defaulting to "0".
        try{
            return String.valueOf(getSharedPreferences().getInt(getKey(), 0));
        } catch (Exception e) {
            return getSharedPreferences().getString(getKey(), "0");
        }
     }

     @Override
     public void setText(String text) {
    	 // Null or empty text is ignored, and text that does not parse as an int is dropped
    	 // silently, keeping the previous value.
    	 try {
	         if (getSharedPreferences() != null && text != null && !text.equals(""))
	        	getSharedPreferences().edit().putInt(getKey(), Integer.parseInt(text)).commit();
    	 } catch ( Exception ex ) { }
     }

     @Override
     protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
     	// Set here as well because only the three-argument constructor sets the numeric input
     	// type.
     	getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     	getEditText().setSelectAllOnFocus(true);
         if (restoreValue)
             getEditText().setText(getText());
         else
             super.onSetInitialValue(restoreValue, defaultValue == null ? "" : defaultValue);
     }
     
}
