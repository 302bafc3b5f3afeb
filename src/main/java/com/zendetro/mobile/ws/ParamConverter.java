/*
 * Declares one conversion step from JSON request parameters into a ksoap2 SoapObject built for a
 * given envelope.
 */
package com.zendetro.mobile.ws;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public interface ParamConverter {

	/**
	 * Implementations return a SoapObject; a JSON read failure reaches the caller as
	 * JSONException.
	 */
	SoapObject convertParam(SoapSerializationEnvelope soapEnvelope, JSONObject jsonParams, SoapObject soapParams) throws JSONException;
}
