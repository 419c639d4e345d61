// Stands in for ksoap2's org.ksoap2.transport.ServiceConnection (not served by any reachable
// registry): the HTTP connection of one SOAP call, over java.net.HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceConnection {

    private final HttpURLConnection connection;

    public ServiceConnection(String url, int timeout) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    /** Sends the body as a POST. */
    void post(byte[] body) throws IOException {
        connection.setRequestMethod("POST");
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /** The answer's body, from the error stream for an error status; null when there is none. */
    InputStream openInputStream() throws IOException {
        return connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    public void disconnect() throws IOException {
        connection.disconnect();
    }
}
