// Stands in for kobjects' org.kobjects.base64.Base64 (shipped with ksoap2, not served by any
// reachable registry): standard Base64 text of a byte array, padded, without line breaks.
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
