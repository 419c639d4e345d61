/*
 * Callback contract for receivers of a read NFC code together with a numeric type value.
 */
package syrador.ad.cleantec;

public interface NfcLeidoListener {
    public void NfcLeido(String NfcCode, long NfcType);
}
