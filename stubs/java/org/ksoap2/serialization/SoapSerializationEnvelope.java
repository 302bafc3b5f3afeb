/*
 * Replacement of ksoap2's SoapSerializationEnvelope: writes the request envelope and reads the answer's body.
 */
package org.ksoap2.serialization;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the answer's body element, or null when it has none. */
	public Object getResponse() throws SoapFault {
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body.values.isEmpty() ? null : body.values.get(0);
	}

	/** The request as SOAP 1.1 text. */
	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Header /><v:Body>");
		String tag = dotNet ? request.name : "n0:" + request.name;
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			Object value = request.values.get(i);
			// Each value is written through toString, so a nested SoapObject does not come out as
			// child elements, as it does in ksoap2.
			xml.append('<').append(request.names.get(i)).append('>').append(escape(value == null ? "" : value.toString()))
					.append("</").append(request.names.get(i)).append('>');
		}
		return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads an answer: its body's first element into bodyIn; a fault is thrown. */
	public void parse(String text) throws SoapFault, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
		} catch (Exception e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = firstChild(root, "Body");
		Element answer = body == null ? null : firstChild(body, null);
		// This stub throws a fault while parsing. ksoap2 keeps the fault as bodyIn and throws it
		// from getResponse.
		if (answer != null && "Fault".equals(answer.getLocalName())) {
			Element faultString = firstChild(answer, "faultstring");
			throw new SoapFault(faultString == null ? "SOAP fault" : faultString.getTextContent());
		}
		bodyIn = answer == null ? null : toSoapObject(answer);
	}

	private static Object toSoapObject(Element element) {
		if (firstChild(element, null) == null) {
			// An element with no child elements becomes its text as a plain String, where ksoap2
			// gives a SoapPrimitive.
			return element.getTextContent();
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				object.addProperty(node.getLocalName(), toSoapObject((Element) node));
			}
		}
		return object;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
