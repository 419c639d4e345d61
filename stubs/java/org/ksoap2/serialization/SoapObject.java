// Stands in for ksoap2's org.ksoap2.serialization.SoapObject (not served by any reachable registry):
// an element with named, ordered properties, both for requests and for parsed answers.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected String namespace;
    protected String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** Adds a nested object as a property named by the object's own name. */
    public SoapObject addSoapObject(SoapObject soapObject) {
        return addProperty(soapObject.name, soapObject);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property of that name; a missing name throws. */
    public Object getProperty(String name) {
        int index = indexOfProperty(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public boolean hasProperty(String name) {
        return indexOfProperty(name) >= 0;
    }

    /** Index of the first property of that name, or -1. */
    public int indexOfProperty(String name) {
        return names.indexOf(name);
    }

    /** name{prop=value; ...}; an object without properties prints name{}. */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            buf.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return buf.append('}').toString();
    }
}
