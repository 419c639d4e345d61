/*
 * Catches NFC tag reads while this screen is in the foreground and passes each tag id, as
 * uppercase hex, to the application's Evento_TagNfcRead. onResume turns on foreground dispatch so
 * tag intents come back to this same activity through onNewIntent, and onPause turns it off. The
 * launch intent and every later intent go through resolveIntent. resolveIntent drops a read when
 * NFC reading is disabled by parameter, when the database version is not positive, or when the
 * read comes too soon after the last accepted one. It moves the task to the background after a
 * read it hands on, and finishes in every other case.
 */
package syrador.ad.cleantec;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Formatter;

public class ActivityReadNFC extends BaseActivity
{
	/**
	 * Set from parameters once in onCreate; when true every tag intent just closes the screen.
	 */
	private boolean _disable_nfc = false;
	/**
	 * elapsedRealtime in milliseconds of the last accepted read; 0 means none yet, so the first
	 * read is never throttled.
	 */
	private long _ultLect = 0; 
	/**
	 * Minimum seconds between accepted reads; 0 or less turns throttling off.
	 */
	private int _segLecturas = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{				                 			 
		try
		{
			super.onCreate(savedInstanceState);
			if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			_disable_nfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);
			_segLecturas = getApp().dbFunc().ValorIntParametro(SqlKeys.wsad_minseg_lecturas);
			
		    resolveIntent(getIntent());
		}
		catch(Exception ex) {_app.Log().LogError("Error ActivityReadNFC.onCreate.", ex);}
	}

    @TargetApi(21)
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * A single technology group that onResume passes to enableForegroundDispatch along with the
	 * action filter.
	 */
	private final String[][] techList = new String[][] {
            new String[] {
                    NfcA.class.getName(),
                    NfcB.class.getName(),
                    NfcF.class.getName(),
                    NfcV.class.getName(),                                                        
                    IsoDep.class.getName(),
                    MifareClassic.class.getName(),
                    MifareUltralight.class.getName(),
                    Ndef.class.getName()
            }
    };
	
    @Override
    public void onResume() {
        super.onResume();
        try
        {
	        // SINGLE_TOP makes a tag read reuse the running instance, so it arrives in onNewIntent
	        // instead of starting a new activity.
	        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //Desde Android 12 hay que indicar la mutabilidad del PendingIntent
            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must state its mutability; it is mutable so the system
            // can add the tag extras to the delivered intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

	        IntentFilter filter = new IntentFilter();
	            filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
	            filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
	            filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
            // getDefaultAdapter returns null on devices without NFC, and then no dispatch is
            // enabled.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);	
            if (adapter != null)
            	adapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{ filter }, techList); 	            
        }
        catch(Exception ex) {_app.Log().LogError("Error ActivityReadNFC.onResume.", ex);}
    }

    @Override
    public void onPause() {
        try
        {
            // Foreground dispatch must be turned off before the activity finishes pausing, which
            // is why this runs before super.onPause.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null)
            	adapter.disableForegroundDispatch(this);
        }
        catch(Exception ex) {_app.Log().LogError("Error ActivityReadNFC.onPause.", ex);}
        super.onPause();        
    }
      
    @Override
    public void onRestart()
    {
        super.onRestart();
    }
    
    @Override
    public void onNewIntent(Intent intent) {                
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest tag intent.
        setIntent(intent);       
        resolveIntent(intent);        
    }
    
    /**
     * Procesar el evento del Tag NFC leído.
     */
    @TargetApi(21)
    private void resolveIntent(Intent intent)
    {
    	try
    	{    		
    		String idTag="";
    		if (intent != null)
    		{
    			intent.getFlags();
    		}
	        // A null intent throws here and ends in the catch, which logs the error and finishes.
	        String action = intent.getAction();
	        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))
	        {
	        	//Si la lectura NFC está desactivada o la versión de BD no es válida, salimos.
	        	if (_disable_nfc || getApp().DBVersion() <= 0D)
	        	{
	        		// Closes without reading when NFC is disabled or the database version is not
	        		// valid.
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
		        	return;
	        	}
	        	//Si el TAG se ha leído en los últimos segundos, se sale.
	        	if (_segLecturas > 0 && _ultLect > 0 && SystemClock.elapsedRealtime() - _ultLect < _segLecturas * 1001)
	        	{
	        		// Reached when throttled: with _segLecturas = 2, a read 1500 ms after the last
	        		// accepted one is below 2 * 1001 = 2002 and is dropped without updating
	        		// _ultLect.
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
		        	return;
	        	}
	        	
	        	//Marcamos la última lectura.
	        	_ultLect = SystemClock.elapsedRealtime();
	        	
                //Capturar el Id del TAG          
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);	                           	            
                if (tag != null)
                {
		                tag.toString();
		                final byte[] id = tag.getId();
		                // Each id byte becomes two hex digits, so bytes 0x04 0xA1 give "04A1";
		                // try-with-resources closes the Formatter while sb keeps the text.
		                final StringBuilder sb = new StringBuilder(id.length * 2);
		                try (Formatter fmt = new Formatter(sb)) {
		                    for(int i=0; i<id.length; i++) {
		                        fmt.format("%02X", id[i]);
		                    }
		                }
		                idTag = sb.toString();
                	
	                // A tag with an empty id gives "" and falls through to the finish below.
	                if (!idTag.equals(""))
	                {	                	
	                	getApp().Evento_TagNfcRead(idTag);

	                	// After a read it hands on, the task is sent to the background rather than
	                	// finished, and the return skips the final finish.
	                	moveTaskToBack(true);
	                	return;
	                }            	
	            }	        	        	
	        }
    	}
    	catch(Exception ex) {getApp().Log().LogError("Error ActivityReadNFC.resolveIntent.", ex, true);}
    	
    	//No se ha obtenido el id del tag o se ha producido una excepción
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
    }
}
