// Stands in for ksoap2's org.ksoap2.serialization.KvmSerializable (not served by any reachable
// registry): an object written into a request property by property, in index order.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
