/*
 * Replacement of ksoap2's SoapFault: a SOAP fault answer, thrown as an IOException.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultString) {
		super(faultString);
	}
}
