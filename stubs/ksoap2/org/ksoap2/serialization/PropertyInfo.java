// Stand-in for ksoap2 (no registry serves it): only the members that this app calls.
package org.ksoap2.serialization;

/**
 * Name, type and value of one property. The name is written as the element's name, as given.
 */
public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public String name;

    public Object type;

    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
