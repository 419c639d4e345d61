/*
 * Turns NFC discovery intents into a tag identifier string, using two settings from the app's
 * parameter database: a switch that disables reading and a minimum number of seconds between
 * accepted reads. The constructor loads both settings and update_Parametros reloads them.
 * procesarIntent applies them to each intent and remembers the time of the last accepted read in
 * _ultLect.
 */
package syrador.ad.cleantec;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.SystemClock;

import java.util.Formatter;

// ***************************************************************************
//
//  Nombre:       NfcParser
//  Descripci&oacute;n:  Clase Lectura de etiquetas NFC
//
// ****************************************************************************
public class NfcParser {

    private CleanTECApp _app;
    private boolean _disable_nfc = false;
    /**
     * Boot-relative time in milliseconds of the last accepted read; 0 means none yet, so the first
     * read is never held back.
     */
    private long _ultLect = 0;
    private int _segLecturas = 0;

	public NfcParser(CleanTECApp app) {
        try {
            _app = app;
            _disable_nfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);
            _segLecturas =  _app.dbFunc().ValorIntParametro(SqlKeys.wsad_minseg_lecturas);
        }
        catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error NfcParser.onCreate.",e);
        }
	}

	public CleanTECApp getApp () { return _app; }
	
	/**
	 * Returns the tag UID in hex, or an empty string when the intent is not an NFC discovery,
	 * reading is disabled, the database version is not above 0, or the read comes too soon after
	 * the previous one.
	 */
	public String procesarIntent(Intent intent) {
		String retorno="";
        Exception s_excepcion = null;
        try {
        	if (intent != null) {
                intent.getFlags();
        	}
        	String strAccion = intent.getAction();
			if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(strAccion)
			|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strAccion) 
			|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(strAccion)) {

				if (_disable_nfc)
					return "";

                if (getApp().DBVersion() > 0.0) {

                    if (_segLecturas > 0 && _ultLect > 0) {
                        // _segLecturas is multiplied by 1001 for comparison with elapsed
                        // milliseconds; for example 2 gives a 2002 ms window in which repeated
                        // reads return empty.
                        if ((SystemClock.elapsedRealtime() - _ultLect) < (_segLecturas * 1001))
                            return "";
                    }
                    // Stamped before the tag is read, so even a read that then fails starts a new
                    // window.
                    _ultLect = SystemClock.elapsedRealtime();

                    Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    retorno = (myTag != null ? myTag.toString() : "");
                    // Compruebo la lectura del UID de la etiqueta
                    String tagId = "";
                    if (myTag != null) {
                        byte[] tagId_numerico = myTag.getId();

                        // Each byte becomes two uppercase hex digits using its unsigned value, so
                        // bytes 0x04 and 0xA1 give "04A1".
                        StringBuilder sbTagId = new StringBuilder(tagId_numerico.length * 2);
                        Formatter formatter = new Formatter(sbTagId);
                        for (int i = 0; i < tagId_numerico.length; i++) {
                            formatter.format("%02X", tagId_numerico[i]);
                        }
                        tagId = sbTagId.toString();
                    }

                    // A tag with an empty UID falls back to the tag's toString text.
                    return (tagId.equals("") ? retorno : tagId);
                }
                return "";
			}
			return retorno;
        }
        catch (Exception e) {
        	s_excepcion = e;
        }
	    // Reached only after an exception; retorno may already hold the tag's toString text.
	    if (_app != null) _app.Log().LogError("Error NfcParser.procesarIntent.",s_excepcion);
	    return retorno;
	}

    public void update_Parametros() {
        try {
            _disable_nfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);
            _segLecturas =  _app.dbFunc().ValorIntParametro(SqlKeys.wsad_minseg_lecturas);
        }
        catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error NfcParser.update_Parametros.",e);
        }
    }

}
