// Stand-in for ksoap2 (no registry serves it): only the members that this app calls.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object that a SOAP request carries as indexed properties.
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
