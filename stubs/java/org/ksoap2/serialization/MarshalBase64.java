// Stands in for ksoap2's org.ksoap2.serialization.MarshalBase64 (not served by any reachable
// registry): writes byte[] values as xsd:base64Binary text.
package org.ksoap2.serialization;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class MarshalBase64 implements Marshal {

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(Base64.encode((byte[]) instance));
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapEnvelope.XSD, "base64Binary", byte[].class, this);
    }
}
