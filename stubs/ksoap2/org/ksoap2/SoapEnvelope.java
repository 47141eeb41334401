// Stand-in for ksoap2 (no registry serves it): only the members that this app calls.
package org.ksoap2;

/**
 * A SOAP envelope: its version, the object written into its Body and the one read from the answer.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public Object bodyOut;

    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
