// Stand-in for the ksoap2 SOAP client library (org.ksoap2): not that library, only what WebServiceHelp uses.
package org.ksoap2.transport;

import java.io.IOException;

/** The service answered with an HTTP status other than 200 (and no SOAP Fault). */
public class HttpResponseException extends IOException {
	private static final long serialVersionUID = 1L;
	int statusCode;

	public HttpResponseException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
