// Stands in for ksoap2's org.ksoap2.serialization.Marshal (not served by any reachable registry):
// writes values of a class the envelope cannot write by itself, once registered on the envelope.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    /** Writes the value as the text of the element already started. */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
