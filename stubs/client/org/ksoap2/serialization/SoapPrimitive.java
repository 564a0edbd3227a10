// Stand-in for the ksoap2 SOAP client library (org.ksoap2): not that library, only what WebServiceHelp uses.
package org.ksoap2.serialization;

/** A text value of the reply; toString gives the text. */
public class SoapPrimitive {
	String namespace;
	String name;
	String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
