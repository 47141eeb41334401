// Stand-in for ksoap2 (no registry serves it): only the members that this app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a SOAP message: a namespace, a name and its properties in order. A property whose
 * value is a SoapObject is a nested element.
 */
public class SoapObject {

    public final String namespace;

    public final String name;

    public final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.setValue(value);
        return addProperty(info);
    }

    /**
     * The child is written under its own name, in its own namespace.
     */
    public SoapObject addSoapObject(SoapObject child) {
        return addProperty(null, child);
    }

    /**
     * The text of the first property with that name, "" for a nested element, null when there is
     * none.
     */
    public String getPrimitivePropertyAsString(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                Object value = info.getValue();
                return value == null ? null : value instanceof SoapObject ? "" : value.toString();
            }
        }
        return null;
    }
}
