// Stand-in for the ksoap2 SOAP client library (org.ksoap2): not that library, only what WebServiceHelp uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The request element: a method name in a namespace, with named properties in the order added. */
public class SoapObject {
	String namespace;
	String name;
	List<String> names = new ArrayList<String>();
	List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}
}
