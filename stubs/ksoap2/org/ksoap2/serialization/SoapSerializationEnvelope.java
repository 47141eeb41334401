// Stand-in for ksoap2 (no registry serves it): only the members that this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * The envelope that HttpTransportSE writes: the request element takes its namespace as the default
 * one (the .NET form), and no xsi:type, id or root attribute is ever written, whatever dotNet,
 * implicitTypes and the adornments say.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public boolean implicitTypes;

    public boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The method's result: the first property of the answer's response element.
     */
    public Object getResponse() {
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.properties.isEmpty() ? null : response.properties.get(0).getValue();
    }
}
