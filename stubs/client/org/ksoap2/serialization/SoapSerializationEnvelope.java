// Stand-in for the ksoap2 SOAP client library (org.ksoap2): not that library, only what WebServiceHelp uses.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes bodyOut (a SoapObject) as the Body element; reads the reply's METHODResponse element, whose first
 * child (METHODResult) holds the result text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Never read here: the Body is written the same way whatever its value, whereas ksoap2 changes
	 * how it writes the request for .NET services when it is true.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The result as a SoapPrimitive, null when there is none; a Fault reply throws. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		return bodyIn;
	}

	protected void writeBody(StringBuilder sb) {
		SoapObject o = (SoapObject) bodyOut;
		sb.append('<').append(o.name).append(" xmlns=\"").append(escape(o.namespace)).append("\">");
		for (int i = 0; i < o.names.size(); i++) {
			String n = o.names.get(i);
			Object v = o.values.get(i);
			if (v == null) {
				sb.append('<').append(n).append(" xsi:nil=\"true\"/>");
			} else {
				sb.append('<').append(n).append('>').append(escape(v.toString())).append("</").append(n).append('>');
			}
		}
		sb.append("</").append(o.name).append('>');
	}

	protected void parseBody(XmlPullParser p) throws XmlPullParserException, IOException {
		if (p.nextTag() == XmlPullParser.START_TAG) {
			bodyIn = new SoapPrimitive(p.getNamespace(), p.getName(), p.nextText());
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r", "&#13;");
	}
}
