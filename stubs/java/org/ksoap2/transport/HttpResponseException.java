// Stands in for ksoap2's org.ksoap2.transport.HttpResponseException (not served by any reachable
// registry): an HTTP error status whose body is no SOAP envelope.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
