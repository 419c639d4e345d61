// Stands in for ksoap2's org.ksoap2.SoapEnvelope (not served by any reachable registry): a SOAP 1.1
// envelope holding the outgoing body and, after a call, the parsed incoming body.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The parsed first child of the answer's Body, or a SoapFault. */
    public Object bodyIn;
    /** What goes into the request's Body. */
    public Object bodyOut;

    /** The stand-in writes SOAP 1.1 only, the one version the app asks for (VER11). */
    public SoapEnvelope(int version) {
    }

    /** Writes the whole envelope of the request. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /** Writes the contents of Body; the serialization envelope writes bodyOut. */
    public void writeBody(XmlSerializer writer) throws IOException {
    }

    /**
     * Reads an answer envelope: bodyIn becomes the first element of Body, or a SoapFault when that
     * element is a Fault. The parser must be namespace aware and positioned before the root.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        int event = parser.nextTag();
        while (event == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            skip(parser); // Header
            event = parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, null, "Body");
        event = parser.nextTag();
        if (event == XmlPullParser.START_TAG) {
            if ("Fault".equals(parser.getName())) {
                SoapFault fault = new SoapFault();
                fault.parse(parser);
                bodyIn = fault;
            } else {
                bodyIn = parseBody(parser);
            }
        }
    }

    /** Reads the Body's first element; the parser stands on its start tag and ends on its end tag. */
    public Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        skip(parser);
        return null;
    }

    /** Skips the element whose start tag the parser stands on, ending on its end tag. */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document");
        }
    }
}
