// Stands in for ksoap2's org.ksoap2.serialization.PropertyInfo (not served by any reachable
// registry): the name and declared type a KvmSerializable gives for one of its properties.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class LONG_CLASS = Long.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;

    /** Element name the property is written under. */
    public String name;
    /** Declared type; informative only, the value's own class decides how it is written. */
    public Object type;
}
