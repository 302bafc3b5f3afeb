/*
 * Replacement of ksoap2's HttpTransportSE: POSTs the envelope over HttpURLConnection and keeps the answer text.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;
	private final int timeout;
	public boolean debug;
	/**
	 * Filled on every call whatever debug holds; ksoap2 fills responseDump only when debug is set.
	 */
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		byte[] request = soapEnvelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			responseDump = in == null ? "" : readAll(in);
			if (status >= 400) {
				try {
					soapEnvelope.parse(responseDump);
				} catch (XmlPullParserException e) {
					// 不是 SOAP 的错误页
				}
				throw new IOException("HTTP " + status);
			}
			soapEnvelope.parse(responseDump);
		} finally {
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
