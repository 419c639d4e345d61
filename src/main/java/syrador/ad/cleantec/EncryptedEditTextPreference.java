/*
 * Stores the preference text encrypted with TrippleDes and decrypts it on read, so the edit box
 * shows plain text while storage keeps the encrypted form. Failures in either step are logged
 * through the app, or to the Android log when no app was obtained.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.Log;

public class EncryptedEditTextPreference extends EditTextPreference {
	private CleanTECApp _app = null;
	
    public EncryptedEditTextPreference(Context context) { 
    	super(context);
    	if ( context != null )
    		_app = (CleanTECApp) context.getApplicationContext();
    }
    
    public EncryptedEditTextPreference(Context context, AttributeSet attrs) { 
    	super(context, attrs);
    	if ( context != null )
    		_app = (CleanTECApp) context.getApplicationContext();    	
    }
    
    public EncryptedEditTextPreference(Context context, AttributeSet attrs, int defStyle) { 
    	super(context, attrs, defStyle); 
    	if ( context != null )
    		_app = (CleanTECApp) context.getApplicationContext();    	
    }

     @Override
     public String getText() {
    	 // When decryption fails, the stored string is returned as it is.
    	 String Result = super.getText();
     	 if ( Result != null )
	     	 try {
	     		 if ( Result.equals("") == false ) {
	     			TrippleDes oCrypt = new TrippleDes();
	     			Result = oCrypt.decrypt(Result); 
	     		 }
	     	 } catch ( Exception ex ) { 
	     		// no ha sido posible desencriptar!
	     		if ( _app != null ) _app.Log().LogError("Error EncryptedEditTextPreference.getTextd.", ex);
	     		else {
	     			Log.e("syrador.ad.cleantec", "Error EncryptedEditTextPreference.getTextd. " + ex.toString());
	     			System.out.println("Se ha producido un error");
	     		} 
	     	}
     	
    	 return Result;
     }

     @Override
     protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
         // Calls the parent setText directly because the persisted string is already encrypted and
         // must not pass through the encrypting override.
         super.setText(restoreValue ? this.getPersistedString(null) : (String)defaultValue);
     }
     
     @Override
     public void setText(String text) {
     	// Empty text clears the stored value instead of encrypting an empty string.
     	if ( text.equals("") ) {
     		super.setText(null);
     		return;
     	}
     	
     	try {
	     	 TrippleDes oCrypt = new TrippleDes();
	     	 text = oCrypt.encrypt(text);
	     	 // When the result ends in a newline, every newline in it is removed, not only the
	     	 // last one.
	     	 if ( text.endsWith("\n") ) text = text.replace("\n", "");
     	} catch ( Exception ex ) { 
     		// no ha sido posible encriptar!!
     		if ( _app != null ) _app.Log().LogError("Error EncryptedEditTextPreference.setText.", ex);
     		else {
     			Log.e("syrador.ad.cleantec", "Error EncryptedEditTextPreference.setText. " + ex.toString());
     			System.out.println("Se ha producido un error");
     		} 
     	}
         // If encryption threw, the text passed in is stored unchanged.
         super.setText(text);
     }

}
