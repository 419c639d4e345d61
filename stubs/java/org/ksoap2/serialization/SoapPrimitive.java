// Stands in for ksoap2's org.ksoap2.serialization.SoapPrimitive (not served by any reachable
// registry): the text of an answer element that holds only text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
