// Stand-in for ksoap2 (no registry serves it): only the members that this app calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sends a SOAP 1.1 request over HTTP POST and reads the answer into the envelope.
 */
public class HttpTransportSE {

    /**
     * Nothing here reads debug; in ksoap2 setting it keeps the XML sent and received in
     * requestDump and responseDump, which this stub does not have.
     */
    public boolean debug;

    private final Proxy proxy;
    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        this.proxy = proxy;
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /**
     * Writes the envelope with bodyOut in its Body, POSTs it with the SOAPAction header, and sets
     * bodyIn to the element in the answer's Body. A SOAP fault or an unreadable answer throws.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        StringBuilder xml = new StringBuilder(xmlVersionTag);
        xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"")
                .append(SoapEnvelope.ENV).append("\"><v:Header /><v:Body>");
        write(xml, null, envelope.bodyOut, new HashMap<String, String>());
        xml.append("</v:Body></v:Envelope>");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        conn.setRequestProperty("SOAPAction", soapAction);
        OutputStream out = conn.getOutputStream();
        out.write(xml.toString().getBytes("UTF-8"));
        out.close();

        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            body = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
        } catch (Exception e) {
            // A malformed answer comes out as an IOException here, whereas ksoap2's call declares
            // and throws XmlPullParserException for it.
            throw new IOException("Risposta SOAP non leggibile", e);
        } finally {
            in.close();
        }
        if (body == null || "Fault".equals(body.getLocalName())) {
            throw new IOException(body == null ? "HTTP " + conn.getResponseCode() : body.getTextContent());
        }
        envelope.bodyIn = read(body);
    }

    /**
     * A SoapObject with no given name is written under its own name; its namespace is declared
     * where it first shows, the request's as the default one, the others as n0, n1 and so on.
     */
    private static void write(StringBuilder xml, String name, Object value, Map<String, String> prefixes) {
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            prefixes = new HashMap<String, String>(prefixes);
            String declaration = "";
            if (name == null) {
                String prefix = prefixes.get(object.namespace);
                if (prefix == null) {
                    prefix = prefixes.isEmpty() ? "" : "n" + (prefixes.size() - 1);
                    prefixes.put(object.namespace, prefix);
                    declaration = " xmlns" + (prefix.isEmpty() ? "" : ":" + prefix) + "=\"" + escape(object.namespace) + "\"";
                }
                name = prefix.isEmpty() ? object.name : prefix + ":" + object.name;
            }
            xml.append('<').append(name).append(declaration).append('>');
            for (PropertyInfo property : object.properties) {
                write(xml, property.name, property.getValue(), prefixes);
            }
            xml.append("</").append(name).append('>');
        } else if (value == null) {
            xml.append('<').append(name).append(" i:nil=\"true\" />");
        } else {
            xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * An element with element children becomes a SoapObject, any other its text.
     */
    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstChild(element, null); child != null; child = nextSibling(child)) {
            // A leaf element is stored as a plain String, whereas ksoap2 gives a SoapPrimitive
            // there, so a cast of a response value to SoapPrimitive fails against this stub, while
            // toString works with both.
            object.addProperty(child.getLocalName(), firstChild(child, null) != null ? read(child) : child.getTextContent());
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element && (localName == null || localName.equals(n.getLocalName())))) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextSibling(Element element) {
        Node n = element.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
