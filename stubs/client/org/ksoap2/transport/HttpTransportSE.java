// Stand-in for the ksoap2 SOAP client library (org.ksoap2): not that library, only what WebServiceHelp uses.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Posts a SOAP 1.2 envelope to the url over HTTP and reads the reply into the envelope. */
public class HttpTransportSE {
	String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		envelope.bodyIn = null;
		byte[] body = envelope.write().getBytes("UTF-8");
		// No connect or read timeout is set, so the call waits as long as the connection does;
		// ksoap2's transport applies a default timeout.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8"
					+ (soapAction == null ? "" : "; action=\"" + soapAction + "\""));
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int status = conn.getResponseCode();
			InputStream is = status == 200 ? conn.getInputStream() : conn.getErrorStream();
			if (status != 200 && (status != 500 || is == null)) {
				throw new HttpResponseException("HTTP " + status, status);
			}
			try {
				XmlPullParserFactory f = XmlPullParserFactory.newInstance();
				f.setNamespaceAware(true);
				XmlPullParser p = f.newPullParser();
				p.setInput(is, "UTF-8");
				envelope.parse(p);
			} catch (XmlPullParserException e) {
				if (status == 200) {
					throw e;
				}
			} finally {
				is.close();
			}
			// A 500 counts as a fault only when its body is a SOAP Fault.
			if (status != 200 && !(envelope.bodyIn instanceof SoapFault)) {
				envelope.bodyIn = null;
				throw new HttpResponseException("HTTP " + status, status);
			}
		} finally {
			conn.disconnect();
		}
	}
}
