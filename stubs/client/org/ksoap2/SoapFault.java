// Stand-in for the ksoap2 SOAP client library (org.ksoap2): not that library, only what WebServiceHelp uses.
package org.ksoap2;

/** A SOAP Fault of the reply; the message is the fault's reason text. */
public class SoapFault extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * ksoap2's SoapFault extends IOException; this one is a plain Exception.
	 */
	public SoapFault(String reason) {
		super(reason);
	}
}
