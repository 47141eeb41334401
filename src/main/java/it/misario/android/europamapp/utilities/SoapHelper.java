/*
 * Builds the ksoap2 objects for a SOAP 1.1 call. The envelope wraps the request with .NET-style
 * encoding, implicit types and no adornments. The transport posts to the given URL with no proxy.
 */
package it.misario.android.europamapp.utilities;

import java.net.Proxy;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapHelper {

    public static SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject requestObject) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false);
        envelope.setOutputSoapObject(requestObject);
        return envelope;
    }

    public static HttpTransportSE getHttpTransportSE(String wsUrl) {
        // The timeout is 60000 ms, which is 60 seconds.
        HttpTransportSE httpTransport = new HttpTransportSE(Proxy.NO_PROXY, wsUrl, 60000);
        // Debug mode keeps the raw request and response text on the transport after each call.
        httpTransport.debug = true;
        httpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
        return httpTransport;
    }

}
