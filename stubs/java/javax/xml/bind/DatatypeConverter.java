/*
 * Stands in for javax.xml.bind.DatatypeConverter (JAXB), which neither Android nor JDK 17 holds:
 * only the member the app calls (TablasCache, TablasCache2: the Basic authorization header).
 */
package javax.xml.bind;

public final class DatatypeConverter {

    private DatatypeConverter() {
    }

    /** The bytes as base64 text (RFC 4648 alphabet, padded, no line breaks). */
    public static String printBase64Binary(byte[] val) {
        return java.util.Base64.getEncoder().encodeToString(val);
    }
}
