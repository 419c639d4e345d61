// Stands in for ksoap2's org.ksoap2.serialization.MarshalFloat (not served by any reachable
// registry): writes Float, Double and BigDecimal values as their decimal text.
package org.ksoap2.serialization;

import java.io.IOException;
import java.math.BigDecimal;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class MarshalFloat implements Marshal {

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(instance.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapEnvelope.XSD, "float", Float.class, this);
        envelope.addMapping(SoapEnvelope.XSD, "double", Double.class, this);
        envelope.addMapping(SoapEnvelope.XSD, "decimal", BigDecimal.class, this);
    }
}
