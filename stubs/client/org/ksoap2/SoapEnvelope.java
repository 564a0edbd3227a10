// Stand-in for the ksoap2 SOAP client library (org.ksoap2): not that library, only what WebServiceHelp uses.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.2 envelope: bodyOut is what is sent, bodyIn what the reply's Body held (a SoapFault for a fault).
 */
public class SoapEnvelope {
	public static final int VER12 = 120;
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * Kept but never read: write and parse always use the SOAP 1.2 namespace, whereas ksoap2 picks
	 * the envelope and encoding namespaces from the version.
	 */
	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request as XML text. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV12 + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>");
		writeBody(sb);
		return sb.append("</soap:Body></soap:Envelope>").toString();
	}

	protected void writeBody(StringBuilder sb) {
	}

	/** Reads a reply envelope (a namespace-aware parser) up to the Body's first element. */
	public void parse(XmlPullParser p) throws XmlPullParserException, IOException {
		bodyIn = null;
		while (p.next() != XmlPullParser.START_TAG || !"Body".equals(p.getName()) || !ENV12.equals(p.getNamespace())) {
			if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP 1.2 Body");
			}
		}
		if (p.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		if ("Fault".equals(p.getName()) && ENV12.equals(p.getNamespace())) {
			// Fault / Reason / Text: the first Text element is the reason.
			while (p.next() != XmlPullParser.START_TAG || !"Text".equals(p.getName())) {
				if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
					throw new XmlPullParserException("no Reason in the Fault");
				}
			}
			bodyIn = new SoapFault(p.nextText());
		} else {
			parseBody(p);
		}
	}

	protected void parseBody(XmlPullParser p) throws XmlPullParserException, IOException {
	}
}
