// Stands in for ksoap2's org.ksoap2.transport.HttpTransportSE (not served by any reachable
// registry): POSTs the SOAP 1.1 envelope with its SOAPAction and headers, and parses the answer
// (an envelope, or a fault even under an error status) back into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    private ServiceConnection connection;

    /** With a File given to call, the raw answer is copied into it. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        call(soapAction, envelope, null, null);
    }

    public void call(String soapAction, SoapEnvelope envelope, List headers) throws IOException {
        call(soapAction, envelope, headers, null);
    }

    public void call(String soapAction, SoapEnvelope envelope, List headers, File outputFile) throws IOException {
        byte[] request = createRequestData(envelope);

        connection = new ServiceConnection(url, timeout);
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("Connection", "close");
        if (headers != null) {
            for (Object o : headers) {
                HeaderProperty header = (HeaderProperty) o;
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        connection.post(request);

        int status = connection.getResponseCode();
        byte[] response = readAll(connection.openInputStream());
        if (debug && outputFile != null) {
            FileOutputStream out = new FileOutputStream(outputFile);
            try {
                out.write(response);
            } finally {
                out.close();
            }
        }

        try {
            parseResponse(envelope, response);
        } catch (XmlPullParserException | IOException e) {
            if (status != 200) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
            throw new IOException("Invalid SOAP answer: " + e.getMessage(), e);
        }
    }

    /**
     * Each call opens its own connection, so there is nothing to undo between calls; the last
     * call's connection stays reachable through getServiceConnection() for disconnecting.
     */
    public void reset() {
    }

    /** The connection of the last call, or null before any call. */
    public ServiceConnection getServiceConnection() throws IOException {
        return connection;
    }

    private byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(out, "UTF-8");
        envelope.write(writer);
        writer.flush();
        return out.toByteArray();
    }

    private void parseResponse(SoapEnvelope envelope, byte[] response) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(parser);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
