/*
 * Lets ksoap2 treat a Vector of ObjWsTraspasoActivosLinea as a SOAP array, with the Vector's own
 * elements serving as the indexed properties.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ObjWsTraspLArraySerializer extends Vector<ObjWsTraspasoActivosLinea> implements KvmSerializable {

	private static final long serialVersionUID = 1L;
	
	@Override
	public Object getProperty(int index) {
		return this.get(index);
	}

	@Override
	public int getPropertyCount() {
		return this.size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		// Every item is written as an objLin element of the line class's type, whatever its index.
		info.name="objLin";
		info.type=ObjWsTraspasoActivosLinea.ObjWsTraspasoActivosLinea_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) {
		// Ignores the index and appends, skipping nulls.
		if (value!=null) {
			this.add((ObjWsTraspasoActivosLinea) value);
		}
	}
}
